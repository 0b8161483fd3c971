/*
 * Decodes Base64 text taken from the transform input into raw bytes and returns them as a
 * byte-based DataObject. transform gathers the text according to the input type: bytes and streams
 * become a String directly, while a single node or each node of a node list goes through
 * NodeToString. The text pieces are concatenated in list order and decoded once at the end.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The <code>TransformBase64Decode</code> class Implements Base64
 * Transform.
 * 
 */
public class TransformBase64Decode extends TransformAlgorithm {

    public TransformBase64Decode() {
        super();
    }
/**
 * get the text from node , it can't support all mixed context node
 * @param node
 * @return
 * @throws TransformationException
 */
    private String NodeToString(Node node) throws TransformationException {
        // Non-element nodes and elements without children yield this empty string, so they add
        // nothing to the concatenated text.
        String base64String = "";
        try {
            if (node.getNodeType() != Node.ELEMENT_NODE)
                return base64String;
            NodeList resultNodeSet = node.getChildNodes();
            int resultNodeSetGetLength = resultNodeSet.getLength();
            // Only an element with exactly one child is read, and that child is cast to Text; any
            // other child type makes the cast fail.
            if (resultNodeSetGetLength == 1) {
                base64String = base64String + ((Text) resultNodeSet.item(0)).getData();
            } else if (resultNodeSetGetLength > 1) {
                Object exArgs[] = { "Something fishy is going on: 'self::text()' returned "
                        + resultNodeSetGetLength + " nodes" };
                throw new TransformationException("generic.EmptyMessage", exArgs);
            }
            return base64String;
        } catch (Exception ex) {
            // Every failure in the try is replaced by this generic exception, including the one
            // thrown above for several children and a failed cast, so their messages are lost.
            throw new TransformationException("Base64Decode Transform");
        }
    }

    public DataObject transform(DataObject input, Element sig)
            throws IOException, CanonicalizationException, TransformationException {

        String base64String = "";

        if (input.getType().equals(Constant.DAT_TYPE_BYTE)) {
            // Bytes become text through the String constructor's platform default charset.
            base64String = new String(input.getBytes());
        } else if (input.getType().equals(Constant.DAT_TYPE_STREAM)) {
            base64String = new String(JavaUtils.getBytesFromStream(input.getDataStream()));
        } else if (input.getType().equals(Constant.DAT_TYPE_NODE)) {
            base64String = NodeToString(input.getDataNode());
        } else if (input.getType().equals(Constant.DAT_TYPE_NODELIST)) {
            NodeList inputNodeSet = input.getNodeList();
            // Example: two elements whose single text children are "AB" and "CD" give "ABCD"
            // before decoding.
            for (int i = 0; i < inputNodeSet.getLength(); i++) {
                Node node = inputNodeSet.item(i);
                base64String = base64String + NodeToString(node);
            }
        } else {
            throw new TransformationException("Base64 Decode Transform");
        }

        byte[] decodedBytes = JavaUtils.Base64Decode(base64String);
        return new DataObject(decodedBytes);

    }

}
