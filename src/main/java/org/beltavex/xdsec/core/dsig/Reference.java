package org.beltavex.xdsec.core.dsig;

import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.com.Validity;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DigestException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.DigestAlgorithm;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.extension.algorithm.transform.DecryptionTransform;
import org.beltavex.xdsec.extension.resource.ResourceResolver;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reference
 * 
 * xmldsig reference processing utility class
 */
public class Reference {

    private Reference() {
    }

    /**
     * URIToDigestValue
     * 
     * @param reference
     *            reference element
     * @param baseURI
     *            base uri of reference signing document
     * @param uriResolver
     *            uriresolver
     * @param algFactory
     *            algorithm factory
     * @param sig
     *            signature element
     * @return byte stream of digest value
     * @throws DataObjectNotFoundException
     *             data object cannot found
     * @throws TransformationException
     *             transformation algorithm exception
     * @throws DigestException
     *             digest exception
     * @throws NoSuchAlgorithmException
     *             target algorithm fail to found
     */
    private static final byte[] URIToDigestValue(final Element reference,
            final String baseURI, final ResourceResolver uriResolver,
            final AlgorithmFactory algFactory, final Element sig)
            throws DataObjectNotFoundException, TransformationException,
            DigestException, NoSuchAlgorithmException {

        // Decryption transforms run before the URI is resolved. Each one is configured from its
        // element and transformed with no data object, so they are not part of the data chain
        // built in processTransforms.
        processDecryptionTransforms(reference, algFactory);
        Log.setStartTime("processURI");
        final DataObject data = processURI(reference, baseURI, uriResolver);
        Log.setEndTime("processURI");
        Log.setStartTime("processTransforms");
        final byte[] input = processTransforms(reference, data, algFactory, sig);
        Log.setEndTime("processTransforms");

        Log.setMsg("----------------- after transform -----------------");
        // This uses the platform default charset to render the transformed bytes for the log, so
        // the output may differ between machines.
        Log.setMsg(new String(input));
        Log.setMsg("---------------------------------------------------");
        final Element digest = XMLUtils.getElementInXMLSigNS(reference,
                Constant.TAG_DIGESTMETHOD_NAME);

        if (null == digest) {
            Log.setMsg("digestmethod element is null");
            throw new DigestException("digestmethod element is null");
        }

        // getAttribute returns an empty string rather than null when the attribute is absent. A
        // missing Algorithm therefore passes this check and reaches createDigestMethod as "".
        final String algUri = digest.getAttribute(Constant.ATT_ALGORITHM);

        if (null == algUri) {
            Log.setMsg("shit, attribute algorithm not found in element digest.");
            throw new DigestException("attribute algorithm not found");
        }
        // A null factory yields an empty digest instead of an exception. The signing path then
        // writes the encoding of zero bytes, and the verifying path compares that encoding against
        // the stored value.
        if (null == algFactory) {
            Log.setMsg("alg factory is null");
            return new byte[0];
        }
        final DigestAlgorithm algDigest = algFactory
                .createDigestMethod(algUri);

        if (null == algDigest) {
            throw new NoSuchAlgorithmException("no such digest algorithm");
        }
        // The DigestMethod element is passed as a whole so the algorithm can read any child
        // parameters before digesting.
        algDigest.setParameter(digest);

        Log.setMsg("to digest...length of input is " + input.length);
        byte[] rtn;

        Log.setStartTime("digest");
        rtn = algDigest.digest(input);
        Log.setMsg("get digest value, get out of function reference.uritodigestvalue");
        Log.setEndTime("digest");

        return rtn;
    }

    /**
     * processDecryptionTransforms
     * 
     * @param reference
     *            target reference element
     * @param algFactory
     *            algorithm factory
     * @throws TransformationException
     *             transformation exception
     * @throws NoSuchAlgorithmException
     *             no such algorithm
     */
    public static void processDecryptionTransforms(final Element reference,
            final AlgorithmFactory algFactory) throws TransformationException,
            NoSuchAlgorithmException {

        // Transform elements in the XML Signature namespace are looked up first. Only when there
        // are none does the search fall back to elements with the unqualified tag name. Both
        // searches cover all descendants, not just direct children.
        NodeList trans = reference.getElementsByTagNameNS(
                Constant.NS_XMLDSIG_NAME, Constant.TAG_TRANSFORM_NAME);

        if (null == trans || 0 >= trans.getLength()) {
            trans = reference.getElementsByTagName(Constant.TAG_TRANSFORM_NAME);
        }

        final int length = trans.getLength();

        for (int i = 0; i < length; i++) {
            final Element tran = (Element) trans.item(i);
            // The match is case-insensitive, so an Algorithm value that differs from the constant
            // only in letter case still counts as a decryption transform.
            if (tran.getAttribute(Constant.ATT_ALGORITHM).equalsIgnoreCase(
                    Constant.ALG_DECTRANSFORM_URI)) {

                final DecryptionTransform alg = (DecryptionTransform) algFactory
                        .createTransformMethod(Constant.ALG_DECTRANSFORM_URI);
                if (null == alg) {
                    throw new NoSuchAlgorithmException(
                            "no such transformation algorithm");
                }
                Log.setMsg("Processing Transform " + String.valueOf(i) + "  "
                        + alg.getURI());

                alg.setParameter(tran);
                alg.transform();
            }
        }
    }

    /**
     * processReference
     * 
     * @param reference
     *            reference element
     * @param baseURI
     *            base uri of reference signing document
     * @param uriResolver
     *            uri resolver
     * @param algFactory
     *            algorithm factory
     * @param sig
     *            signature element
     * @throws DataObjectNotFoundException
     *             data object not found
     * @throws TransformationException
     *             transformation exception
     * @throws DigestException
     *             digest exception
     * @throws NoSuchAlgorithmException
     *             no such algorithm
     */
    public static void processReference(final Element reference,
            final String baseURI, final ResourceResolver uriResolver,
            final AlgorithmFactory algFactory, final Element sig)
            throws DataObjectNotFoundException, TransformationException,
            DigestException, NoSuchAlgorithmException {

        Log.setMsg("get into function processReference");
        // The digest is computed before the DigestValue element is looked up. If that element is
        // missing, the full transform and digest work is done first, and the call then fails on a
        // null element.
        final byte[] value = URIToDigestValue(reference, baseURI, uriResolver,
                algFactory, sig);
        final String base64Value = JavaUtils.Base64Encode(value);
        final Document doc = reference.getOwnerDocument();
        final Element digestValue = XMLUtils.getElementInXMLSigNS(reference,
                Constant.TAG_DIGESTVALUE_NAME);
        // The encoded digest is appended to the existing children, not set as a replacement. Any
        // text already in DigestValue stays in front of it.
        digestValue.appendChild(doc.createTextNode(base64Value));
        Log.setMsg("exit function processReference");
    }

    /**
     * processTransforms
     * 
     * @param reference
     *            reference element
     * @param d
     *            target data object
     * @param algFactory
     *            algorithm factory
     * @param sig
     *            target signature element
     * @return a byte stream value
     * @throws TransformationException
     *             transformation exception
     * @throws NoSuchAlgorithmException
     *             no such algorithm
     */
    public static byte[] processTransforms(final Element reference,
            final DataObject d, final AlgorithmFactory algFactory,
            final Element sig) throws TransformationException,
            NoSuchAlgorithmException {

        NodeList trans = reference.getElementsByTagNameNS(
                Constant.NS_XMLDSIG_NAME, Constant.TAG_TRANSFORM_NAME);
        if (null == trans || 0 >= trans.getLength()) {
            trans = reference.getElementsByTagName(Constant.TAG_TRANSFORM_NAME);
        }

        // The data object is replaced by each transform's output in document order. The order of
        // Transform elements therefore decides the octets that get digested.
        DataObject data = d;
        
        try {
            final int length = trans.getLength();
            for (int i = 0; i < length; i++) {
                final Element tran = (Element) trans.item(i);
                final TransformAlgorithm alg = algFactory
                        .createTransformMethod(tran
                                .getAttribute(Constant.ATT_ALGORITHM));
                if (null == alg) {
                    throw new NoSuchAlgorithmException(
                            "no such transformation algorithm");
                }
                Log.setStartTime(alg.getURI());
                Log.setMsg("Processing Transform " + String.valueOf(i) + "  "
                        + alg.getURI());
                alg.setParameter(tran);
                data = alg.transform(data, sig);
                Log.setEndTime(alg.getURI());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.setMsg(e.getMessage());
            throw new TransformationException();
        }
        Log.setMsg("Transform data");
        byte[] input = null;
        
        Log.setStartTime("canonicalizeNodeList");
        try {
            // The final data object is reduced to bytes according to its type. Node and NodeList
            // data are canonicalized with the second argument false, while stream and byte data
            // pass through unchanged.
            if (data.getType().equals(Constant.DAT_TYPE_NODELIST)) {
                input = XMLUtils.canonicalizeNodeList(data.getNodeList(), false);
            }
            else if (data.getType().equals(Constant.DAT_TYPE_NODE)) {
                input = XMLUtils.canonicalizeNode(data.getDataNode(), false);
            }
            else if (data.getType().equals(Constant.DAT_TYPE_STREAM)) {
                input = JavaUtils.getBytesFromStream(data.getDataStream());
            }
            else if (data.getType().equals(Constant.DAT_TYPE_BYTE)) {
                input = data.getBytes();
            } else {
                Log.setMsg("unknown data type in data object");
                return new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransformationException();
        }
        Log.setEndTime("canonicalizeNodeList");
        // A null result, for example a byte-typed object holding null, likewise falls back to an
        // empty array rather than failing.
        if (null == input) {
            Log.setMsg("failue to get data bytes.");
            return new byte[0];
        }
        Log.setMsg("get data bytes.");
        return input;
    }

  
    /**
     * processURI
     * 
     * @param reference
     *            reference element
     * @param baseURI
     *            base uri of reference signing document
     * @param uriResolver
     *            uri resolver
     * @return a data object
     * @throws DataObjectNotFoundException
     *             data object not found
     */
    public static DataObject processURI(final Element reference,
            final String baseURI, final ResourceResolver uriResolver)
            throws DataObjectNotFoundException {

        DataObject data = null;

        Log.setMsg("get into function reference.uritodigestvalue");
        // When the reference has no URI attribute, a null Attr is passed on, and the resolver
        // decides what that means.
        final Attr uri = reference.getAttributeNode(Constant.ATT_URI);
        data = uriResolver.processURI(uri, baseURI);

        if (null == data) {
            Log.setMsg("failue to get data object");
            throw new DataObjectNotFoundException();
        }
        Log.setMsg("process uri reference ,get data object.");
        return data;
    }

    /**
     * verifyReference
     * 
     * @param reference
     *            target reference element
     * @param baseURI
     *            base uri of reference signing document
     * @param uriResolver
     *            uri resolver
     * @param algFactory
     *            algorithm factory
     * @param sig
     *            target signature element
     * @return validity status of the verification of a reference element
     * @throws DataObjectNotFoundException
     *             data object not found
     * @throws TransformationException
     *             transformation exception
     * @throws NoSuchAlgorithmException
     *             no such algorithm
     * @throws DigestException
     *             digest exception
     */
    public static Validity verifyReference(final Element reference,
            final String baseURI, final ResourceResolver uriResolver,
            final AlgorithmFactory algFactory, final Element sig)
            throws DataObjectNotFoundException, TransformationException,
            NoSuchAlgorithmException, DigestException {

        Log.setMsg("get into function VerifyReference.");

        final String newValue = JavaUtils.Base64Encode(URIToDigestValue(
                reference, baseURI, uriResolver, algFactory, sig));
        Log.setMsg("Caculate Digest Value");
        final Element el = XMLUtils.getElementInXMLSigNS(reference,
                Constant.TAG_DIGESTVALUE_NAME);

        // Comparison is exact string equality of the Base64 text. Any whitespace or line breaks
        // inside the stored DigestValue make an otherwise matching digest compare unequal.
        final String oldValue = XMLUtils.getTextValueOfElement(el);

        return newValue.equals(oldValue) ? new Validity(true)
            : new Validity(false);
    }
}
