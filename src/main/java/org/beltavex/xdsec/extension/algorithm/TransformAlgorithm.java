package org.beltavex.xdsec.extension.algorithm;

import java.io.IOException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.w3c.dom.Element;

/**
 * All the transformation algorithm classes are defined in this package.
 *
 */

public abstract class TransformAlgorithm extends Algorithm {

    /**
     * Subclasses read their Transform element through getParameter(), and transform receives the
     * data along with the Signature element.
     */
    public TransformAlgorithm() {
        super();
    }

    /**
     * transfrom the data with the algorithm which transform class implement
     */
    public abstract DataObject transform(DataObject input, Element sig)
            throws IOException, CanonicalizationException, TransformationException;

}
