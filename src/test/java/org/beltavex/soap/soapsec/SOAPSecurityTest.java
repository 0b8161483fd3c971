/*
 * Round-trips a SOAP envelope through SOAPSecurity with the key stores under conf/. secure builds
 * a message with a timestamp, a username token with a digest password, and optionally a signature
 * by the client key and encryption to the server's public key. open decrypts with the server's
 * private key, appends the plain envelope to the caller's builder and returns the SOAPSecurity so
 * its parsed tokens, signatures and timestamp can be checked. The tests cover recovery, tampering,
 * a wrong key, timestamp parsing, a context token's session key and a header without security.
 */
package org.beltavex.soap.soapsec;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.beltavex.soap.soapsec.securitytoken.SecurityContextToken;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.UsernameToken;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.junit.Test;

/**
 * Secures an envelope with SOAPSecurity and reads it back, with the test keys of conf/.
 */
public class SOAPSecurityTest {
	static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><ns:add xmlns:ns=\"urn:calc\"><a>2</a><b>3</b></ns:add></soapenv:Body></soapenv:Envelope>";

	public static KeyStore store(String file, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(file)) {
			// The store password checks the file's integrity; key passwords are passed separately
			// to getKey.
			ks.load(in, password.toCharArray());
		}
		return ks;
	}

	/** Signs with the client key pair "mykey", then encrypts to the server's "aspserver1". */
	public static String secure(boolean sign, boolean encrypt) throws Exception {
		KeyStore client = store("conf/keystore.jks", "123456");
		SOAPSecurity sec = new SOAPSecurity();
		sec.setTimestamp(new Timestamp(300000));
		sec.addSecurityToken(new UsernameToken("alice", "secret", UsernameToken.TYPE_PW_DIGEST));
		if (sign) {
			X509CertToken token = new X509CertToken((X509Certificate) client.getCertificate("mykey"));
			token.setSignKey(client.getKey("mykey", "123456".toCharArray()));
			token.setSignKeyName("mykey");
			// The token is added before the Signature that references it.
			sec.addSecurityToken(token);
			sec.addSignature(new Signature(token));
		}
		if (encrypt) {
			Encryption enc = new Encryption();
			// Only the holder of aspserver1's private key, which open uses, can read the body.
			enc.setEncKeyKey(store("conf/ws.keystore", "WSkeystore").getCertificate("aspserver1").getPublicKey());
			sec.addEncryption(enc);
		}
		return sec.getSoapSecMessage(ENVELOPE);
	}

	static SOAPSecurity open(String message, StringBuilder plain) throws Exception {
		SOAPSecurity sec = new SOAPSecurity();
		// The decryption key must be set before getSoapMessage runs.
		sec.setDecKey(store("conf/ws.keystore", "WSkeystore").getKey("aspserver1", "WSkeystore".toCharArray()));
		plain.append(sec.getSoapMessage(message));
		return sec;
	}

	@Test
	public void signedAndEncryptedEnvelopeComesBack() throws Exception {
		String secured = secure(true, true);
		// The plain body text is gone, which shows the body was encrypted and not only signed.
		assertFalse(secured.contains("<a>2</a>"));
		StringBuilder plain = new StringBuilder();
		SOAPSecurity sec = open(secured, plain);
		assertTrue(plain.toString().contains("><ns:add xmlns:ns=\"urn:calc\"><a>2</a><b>3</b></ns:add></soapenv:Body>"));
		assertEquals(1, sec.getSignatures().length);
		assertTrue(sec.getSignatures()[0].isSigningPart(Constants.PARTINFO_BODY));
		SecurityToken[] tokens = sec.getSecurityTokens();
		// Tokens come back in the order they were added: username first, then the X.509 token.
		assertEquals(2, tokens.length);
		assertEquals("alice", ((UsernameToken) tokens[0]).getUsername());
		assertEquals("CN=Test Client,O=Test keys only", ((X509CertToken) tokens[1]).getX509v3Cert().getSubjectX500Principal().getName());
	}

	@Test
	public void aesEncryptedBodyComesBack() throws Exception {
		SOAPSecurity sec = new SOAPSecurity();
		Encryption enc = new Encryption();
		enc.setEncKeyKey(store("conf/ws.keystore", "WSkeystore").getCertificate("aspserver1").getPublicKey());
		// Switches the data algorithm to AES-128; the key itself is still wrapped with
		// aspserver1's public key.
		enc.setEncDataAlg(org.beltavex.xdsec.util.Constant.ALG_AES128_URI);
		sec.addEncryption(enc);
		StringBuilder plain = new StringBuilder();
		open(sec.getSoapSecMessage(ENVELOPE), plain);
		assertTrue(plain.toString(), plain.toString().contains("<a>2</a><b>3</b>"));
	}

	@Test
	public void tamperedBodyOrTimestampFailsVerification() throws Exception {
		// Signed only, so the plain text can be edited with string replacement. The first open
		// shows the untampered message verifies, so any failure below comes from the edit.
		String secured = secure(true, false);
		open(secured, new StringBuilder());
		for (String tampered : new String[] { secured.replace("<a>2</a>", "<a>9</a>"),
				secured.replaceFirst("<wsu:Expires>[^<]*<", "<wsu:Expires>2099-01-01T00:00:00Z<") }) {
			try {
				open(tampered, new StringBuilder());
				fail("tampered message verified");
			} catch (SOAPException expected) {
			}
		}
	}

	@Test
	public void wrongKeyCannotDecrypt() throws Exception {
		SOAPSecurity sec = new SOAPSecurity();
		// The message is encrypted to aspserver1, so the client key mykey must not unwrap it.
		sec.setDecKey(store("conf/keystore.jks", "123456").getKey("mykey", "123456".toCharArray()));
		try {
			sec.getSoapMessage(secure(false, true));
			fail("decrypted with the wrong key");
		} catch (SOAPException expected) {
		}
	}

	@Test
	public void digestPasswordAndTimestampAreReadBack() throws Exception {
		SOAPSecurity sec = open(secure(false, false), new StringBuilder());
		UsernameToken user = (UsernameToken) sec.getSecurityTokens()[0];
		assertEquals(UsernameToken.TYPE_PW_DIGEST, user.getPasswordType());
		// The digest check is case-sensitive: "Secret" fails.
		assertTrue(user.verifyPassword("secret"));
		assertFalse(user.verifyPassword("Secret"));
		assertFalse(sec.getTimestamp().isExpired());
		assertTrue(sec.getTimestamp().getExpires().after(sec.getTimestamp().getCreated()));
		// a fraction of a second is read as a fraction, whatever its number of digits
		sec = open(secure(false, false).replaceFirst("<wsu:Created>[^<]*<", "<wsu:Created>2026-01-02T03:04:05.5Z<")
				.replaceFirst("<wsu:Expires>[^<]*<", "<wsu:Expires>2099-01-02T03:04:05.1234567Z<"), new StringBuilder());
		// The message is unsigned, so the edited times are accepted. ".5" becomes 500 ms and
		// ".1234567" becomes 123 ms, with digits beyond the millisecond dropped.
		assertEquals(500, sec.getTimestamp().getCreated().getTime() % 1000);
		assertEquals(123, sec.getTimestamp().getExpires().getTime() % 1000);
	}

	@Test
	public void securityContextTokenCarriesItsSessionKey() throws Exception {
		SOAPSecurity sec = new SOAPSecurity();
		SecurityContextToken token = new SecurityContextToken("ctx-1");
		javax.crypto.SecretKey session = javax.crypto.KeyGenerator.getInstance("DESede").generateKey();
		// The DESede session key is wrapped with aspserver1's public key. The same store's private
		// key unwraps it below, and the encoded bytes must match.
		token.setSessionKey(session, store("conf/ws.keystore", "WSkeystore").getCertificate("aspserver1").getPublicKey());
		sec.addSecurityToken(token);
		SOAPSecurity read = open(sec.getSoapSecMessage(ENVELOPE), new StringBuilder());
		SecurityContextToken got = (SecurityContextToken) read.getSecurityTokens()[0];
		assertEquals("ctx-1", got.getIdentifier());
		assertArrayEquals(session.getEncoded(), got.getSessionKey(
				store("conf/ws.keystore", "WSkeystore").getKey("aspserver1", "WSkeystore".toCharArray())).getEncoded());
	}

	@Test
	public void headerWithoutSecurityPassesThrough() throws Exception {
		String message = ENVELOPE.replace("<soapenv:Body>", "<soapenv:Header><x:h xmlns:x=\"urn:x\"/></soapenv:Header><soapenv:Body>");
		SOAPSecurity sec = new SOAPSecurity();
		assertTrue(sec.getSoapMessage(message).contains("<a>2</a>"));
		// Without a Security header no timestamp is read, and the signature list is empty rather
		// than null.
		assertNull(sec.getTimestamp());
		assertEquals(0, sec.getSignatures().length);
	}
}
