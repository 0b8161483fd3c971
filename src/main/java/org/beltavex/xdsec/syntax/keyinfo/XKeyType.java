package org.beltavex.xdsec.syntax.keyinfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A child of ds:KeyInfo that builds its own element.
 */
public interface XKeyType {
	/**
	 * Builds the element in doc. It may return null, which XKeyInfo skips.
	 */
	Element toElement(Document doc);
}
