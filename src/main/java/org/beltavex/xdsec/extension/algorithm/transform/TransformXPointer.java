/*
 * Every call to transform throws a TransformationException with the not-yet-implemented key,
 * whatever the input or signature element, so no data ever passes through this transform.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.w3c.dom.Element;

/**
 * The <code>TransformXPointer</code> class Implements XPointer
 * Transform.
 * 
 */

public class TransformXPointer extends TransformAlgorithm {
    public TransformXPointer() {
        super();
    }

    public DataObject transform(DataObject input, Element sig)
    throws IOException, CanonicalizationException, TransformationException {
        throw new TransformationException("signature.Transform.NotYetImplemented");
    }

}
