/*
 * Signs with DSA until r or s starts with a zero byte followed by a byte below 0x80, then checks
 * that this signature verifies.
 */
package org.beltavex.xdsec.extension.algorithm;

import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.beltavex.xdsec.util.Constant;
import org.junit.Test;

public class SignatureAlgorithmImplTest {

	/** r or s below 2^151 (about one signature in a hundred) must still be DER-encoded as JDK 17 wants. */
	@Test
	public void dsaSignatureWithShortIntegerVerifies() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
		kpg.initialize(1024);
		KeyPair dsa = kpg.generateKeyPair();
		SignatureAlgorithm alg = new AlgorithmFactory(null).createSignatureMethod(Constant.ALG_DSAWITHSHA1_URI);
		byte[] input = "signed info".getBytes();
		for (int i = 0; i < 5000; i++) {
			byte[] rs = alg.sign(input, dsa.getPrivate());
			// rs holds r then s, 20 bytes each. A zero first byte with a non-negative second byte
			// means the value is below 2^151, since 160 - 9 = 151.
			if (rs[0] == 0 && rs[1] >= 0 || rs[20] == 0 && rs[21] >= 0) {
				assertTrue(alg.verify(rs, input, dsa.getPublic()));
				return;
			}
		}
		// 5000 tries bound the search; finding no such signature fails the test.
		throw new AssertionError("no signature with a short r or s");
	}
}
