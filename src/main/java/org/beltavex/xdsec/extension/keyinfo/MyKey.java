/*
 * A KeyProcessor that returns the key given to its constructor for every node and flag.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.security.Key;

import org.w3c.dom.Node;

public class MyKey implements KeyProcessor {
	Key mKey = null;

	public MyKey(Key key) {
		mKey = key;
	}

	public Key getKey(Node node, boolean ispublic) {
		return mKey;
	}
}
