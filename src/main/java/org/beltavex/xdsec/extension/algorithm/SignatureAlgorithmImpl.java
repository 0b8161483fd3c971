/*
 * Signs and verifies byte input with DSA, RSA or HMAC, chosen by comparing getURI() against three
 * algorithm URI constants in both sign and verify. DSA and RSA go through a JCA Signature from
 * getSignatureInstance, and HMAC goes through a javax.crypto Mac. DSA signatures leave the
 * provider as a DER SEQUENCE of two INTEGERs but are stored as a fixed 40-byte r||s value, so
 * decodeRSfromASN1 and encodeRSinASN1 convert between the two forms around sign and verify. HMAC
 * verification recomputes the value with signWithHMac, so any HMACOutputLength truncation read
 * from the parameter element applies the same way on both sides.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Mac;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

class SignatureAlgorithmImpl extends SignatureAlgorithm {

    /**
     * Turns a DER DSA signature SEQUENCE{INTEGER r, INTEGER s} into 40 bytes, with r right-aligned
     * in bytes 0..19 and s in bytes 20..39. Lengths are read at fixed offsets, so single-byte DER
     * lengths are expected: asn[3] is r's length, r's value starts at 4, s's tag sits at 4 +
     * rlength and s's length right after it.
     */
    private static byte[] decodeRSfromASN1(byte[] asn) {
        int rlength = asn[3];
        int slength = asn[4 + rlength + 1];
        byte[] result = new byte[40];

        int srcoffset = 4;
        int destoffset = 0;

        // A 21-byte r carries a leading zero for its sign bit, so it is skipped: srcoffset becomes
        // 5 and 20 bytes are copied. A 19-byte r is copied to destoffset 1, so the first result
        // byte stays zero.
        if (rlength > 20) {
            srcoffset += (rlength - 20);
        } else if (rlength < 20) {
            destoffset += (20 - rlength);
        }

        System.arraycopy(asn, srcoffset, result, destoffset, rlength < 20 ? rlength : 20);

        // s's value begins after r's value (4 + rlength) plus s's tag and length bytes, hence
        // rlength + 6; its 20-byte slot starts at 20.
        srcoffset = rlength + 6;
        destoffset = 20;
        if (slength > 20) {
            srcoffset += (slength - 20);
        } else if (slength < 20) {
            destoffset += (20 - slength);
        }
        System.arraycopy(asn, srcoffset, result, destoffset, slength < 20 ? slength : 20);

        return result;
    }

    /**
     * Reverses decodeRSfromASN1 for verification and returns null unless given exactly 40 bytes.
     * Each INTEGER is at most 2 + 21 bytes, so the content never exceeds 46 bytes and the
     * single-byte sequence length always fits.
     */
    private static byte[] encodeRSinASN1(byte[] rs) {
        if (rs.length != 40) {
            System.err.println("encodeRSinASN1 : DEBUG: r and s: " + rs.length + " Byte");
            return null;
        }
        byte[] r = encodeIntegerInASN1(rs, 0);
        byte[] s = encodeIntegerInASN1(rs, 20);
        byte[] result = new byte[r.length + s.length + 2];

        result[0] = 0x30; //TAG : Sequence
        result[1] = (byte) (r.length + s.length); //Length of the sequence content
        System.arraycopy(r, 0, result, 2, r.length);
        System.arraycopy(s, 0, result, 2 + r.length, s.length);

        return result;
    }

    /* the 20 unsigned bytes at offset as a DER INTEGER: without leading zero bytes,
     * with one zero byte in front when the top bit is set (DER wants the shortest form)
     */
    private static byte[] encodeIntegerInASN1(byte[] rs, int offset) {
        int start = offset;
        // The scan stops at the 20th byte, so an all-zero value still encodes one zero byte.
        // Example: 00 00 85 ... gives start = offset + 2, length 18 and pad 1, so the result
        // begins 02 13 00 85.
        while (start < offset + 19 && rs[start] == 0) {
            start++;
        }
        int length = offset + 20 - start;
        int pad = rs[start] < 0 ? 1 : 0;

        byte[] result = new byte[length + pad + 2];
        result[0] = 0x02; //TAG : integer
        result[1] = (byte) (length + pad); //Length : n byte
        System.arraycopy(rs, start, result, 2 + pad, length);

        return result;
    }

    /* reads the HMACOutputLength from the algorithm parameters,
     * returns 0 if it is missing or unreadable
     */

    private int getHMACOutputLength() {
        int length = 0;
        if (para != null && para.getChildNodes() != null && para.getChildNodes().getLength() > 0) {
            try {
                // When the element is absent, item(0) is null and getChildNodes throws a
                // NullPointerException. That case and a non-numeric text both land in the empty
                // catch, leaving 0.
                Element hmaclengthElt = (Element) para.getElementsByTagNameNS(
                        Constant.NS_XMLDSIG_NAME, Constant.TAG_HMACOUTPUTLENGTH_NAME).item(0);
                Text hmaclength = (Text) hmaclengthElt.getChildNodes().item(0);
                if (hmaclength != null) {
                    length = Integer.parseInt(hmaclength.getData());
                }
            } catch (Exception ex) {
            }
        }

        return length;
    }

    /**
     * Looks up the JCA Signature for getAlgId(), through getProvider() when one is set. Returns
     * null when the algorithm or provider is unknown.
     */
    private Signature getSignatureInstance() {
        Signature sig = null;
        try {
            if (getProvider() == null) {
                sig = Signature.getInstance(getAlgId());
            } else {
                sig = Signature.getInstance(getAlgId(), getProvider());
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchProviderException ex) {
        }
        return sig;
    }

    /**
     * Keeps the first length bits of completeResult. Example: length 84 gives bytes 10 and abits
     * 4, so 11 bytes come back, the last one masked with MASK[4] = 0xF0 to keep its top four bits.
     */
    private static byte[] reduceBitLength(byte[] completeResult, int length) {
        int bytes = length / 8;
        int abits = length % 8;
        byte[] strippedResult = new byte[bytes + (abits == 0 ? 0 : 1)]; //if abits == 0, 0 else 1
        System.arraycopy(completeResult, 0, strippedResult, 0, bytes);
        if (abits > 0) {
            byte MASK[] = {(byte) 0x00, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE};

            strippedResult[bytes] = (byte) (completeResult[bytes] & MASK[abits]);
        }

        return strippedResult;
    }

    /**
     * Dispatches on the URI: DSA and RSA share one path and HMAC takes another. Any other URI
     * returns null.
     */
    public byte[] sign(byte[] input, Key key) throws InvalidKeyException, SignatureException {
        byte[] result = null;
        if (getURI().equals(Constant.ALG_DSAWITHSHA1_URI)) {
            result = signWithRSAorDSA(input, key);
        } else if (getURI().equals(Constant.ALG_RSAWITHSHA1_URI)) {
            result = signWithRSAorDSA(input, key);
        } else if (getURI().equals(Constant.ALG_HMAC_URI)) {
            result = signWithHMac(input, key);
        }
        return result;
    }

    protected byte[] signWithHMac(byte[] input, Key key) throws InvalidKeyException, SignatureException {
        // Set on this instance on every call, including the recomputation done by verifyWithHMac.
        setAlgType("Mac");
        Mac mac = null;
        byte[] result = null;
        try {
            Log.setStartTime("signWithHMac_getInstance");

            if (getProvider() == null) {
                mac = Mac.getInstance(getAlgId());
            } else {
                mac = Mac.getInstance(getAlgId(), getProvider());
            }
            Log.setEndTime("signWithHMac_getInstance");

            Log.setStartTime("signWithHMac_init");
            mac.init(key);
            Log.setEndTime("signWithHMac_init");

            Log.setStartTime("signWithHMac_update");
            mac.update(input);
            Log.setEndTime("signWithHMac_update");

            Log.setStartTime("signWithHMac_doFinal");
            result = mac.doFinal();
            Log.setEndTime("signWithHMac_doFinal");

            int iOutputLength = getHMACOutputLength();
            // The requested length must be at least 80 bits and at least half the MAC size. A
            // 20-byte result gives max(80, 80) = 80, so 64 throws while 96 passes.
            if (iOutputLength > 0 && iOutputLength < Math.max(80, result.length * 8 / 2)) {
                throw new SignatureException("HMACOutputLength must not be less than "
                        + Math.max(80, result.length * 8 / 2) + " bits");
            }
            // Only lengths below 160 bits truncate; 0 (absent) or 160 and above leave the full
            // MAC.
            if (iOutputLength > 0 && iOutputLength < 160) {
                result = reduceBitLength(result, iOutputLength);
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchProviderException ex) {
        }

        return result;
    }

    /**
     * The key must be a PrivateKey or the cast throws ClassCastException. DSA output is converted
     * to the 40-byte r||s form, RSA output is returned unchanged, and other URIs give null.
     */
    protected byte[] signWithRSAorDSA(byte[] input, Key key) throws InvalidKeyException, SignatureException {
        Log.setStartTime("signWithRSAorDSA_getInstance");
        Signature sig = getSignatureInstance();
        Log.setEndTime("signWithRSAorDSA_getInstance");

        sig.initSign((PrivateKey) key);
        sig.update(input);

        if (getURI().equals(Constant.ALG_DSAWITHSHA1_URI)) {
            byte[] data = decodeRSfromASN1(sig.sign());
            return data;
        } else if (getURI().equals(Constant.ALG_RSAWITHSHA1_URI)) {
            Log.setStartTime("signWithRSAorDSA_sign");
            byte[] data = sig.sign();
            Log.setEndTime("signWithRSAorDSA_sign");
            return data;
        }
        return null;
    }

    /**
     * Mirrors sign with the same URI dispatch, returning false for an unknown URI.
     */
    public boolean verify(byte[] sigvalue, byte[] input, Key key) throws InvalidKeyException, SignatureException {
        boolean result = false;
        if (getURI().equals(Constant.ALG_DSAWITHSHA1_URI)) {
            result = verifyWithRSAorDSA(sigvalue, input, key);
        } else if (getURI().equals(Constant.ALG_RSAWITHSHA1_URI)) {
            result = verifyWithRSAorDSA(sigvalue, input, key);
        } else if (getURI().equals(Constant.ALG_HMAC_URI)) {
            result = verifyWithHMac(sigvalue, input, key);
        }
        return result;
    }

    /**
     * Because signWithHMac applies the same HMACOutputLength truncation, a truncated stored value
     * is compared against an equally truncated recomputation. MessageDigest.isEqual requires equal
     * lengths as well as equal bytes.
     */
    protected boolean verifyWithHMac(byte[] sigValue, byte[] input, Key key) throws InvalidKeyException, SignatureException {
        //we can do nothing but sign again and compare
        byte[] veriValue = null;

        Log.setStartTime("verifyWithHMac_verify");
        byte[] sigValueSign = sigValue;
        veriValue = signWithHMac(input, key);
        Log.setEndTime("verifyWithHMac_verify");

        return MessageDigest.isEqual(veriValue, sigValueSign);
    }

    /**
     * The key must be a PublicKey. For DSA the stored 40-byte r||s value is rebuilt into DER
     * before Signature.verify, which expects that form; RSA values pass through as stored.
     */
    public boolean verifyWithRSAorDSA(byte[] sigvalue, byte[] input, Key key) throws InvalidKeyException, SignatureException {
        Log.setStartTime("verifyWithRSAorDSA_Instance");
        Signature sig = getSignatureInstance();
        Log.setEndTime("verifyWithRSAorDSA_Instance");

        Log.setStartTime("verifyWithRSAorDSA_init");
        sig.initVerify((PublicKey) key);
        Log.setEndTime("verifyWithRSAorDSA_init");

        Log.setStartTime("verifyWithRSAorDSA_update");
        sig.update(input);
        Log.setEndTime("verifyWithRSAorDSA_update");

        if (getURI().equals(Constant.ALG_DSAWITHSHA1_URI)) {
            Log.setStartTime("verifyWithRSAorDSA_verify");
            boolean validate = sig.verify(encodeRSinASN1(sigvalue));
            Log.setEndTime("verifyWithRSAorDSA_verify");
            return validate;
        } else if (getURI().equals(Constant.ALG_RSAWITHSHA1_URI)) {
            Log.setStartTime("verifyWithRSAorDSA_verify");
            boolean validate = sig.verify(sigvalue);
            Log.setEndTime("verifyWithRSAorDSA_verify");
            return validate;
        }

        return false;
    }

}
