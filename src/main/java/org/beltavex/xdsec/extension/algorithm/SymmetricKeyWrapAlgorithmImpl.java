/*
 * Wraps and unwraps key material under a key-encryption key, choosing triple-DES wrap or AES wrap
 * by comparing the inherited uri against the key-wrap URI constants. For AES, the public encrypt
 * and decrypt first require the key's encoded length to match the URI (16, 24 or 32 bytes), then
 * run kwAES or unkwAES. Those routines repeat single-block AES operations over 64-bit halves, with
 * an integrity value taken from mAesIv. The triple-DES path appends an 8-byte SHA-1 checksum,
 * encrypts under a provider-chosen IV, prepends that IV, reverses the bytes and encrypts again
 * under the fixed mIV; unkw3DES undoes these steps in reverse order. Both static IV arrays are
 * shared by all instances.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;

public class SymmetricKeyWrapAlgorithmImpl extends SymmetricKeyWrapAlgorithm {

    /**
     * Fixed IV for the outer triple-DES pass. kw3DES and unkw3DES both read it through
     * getCipherParameters, so changing it stops values wrapped earlier from unwrapping.
     */
    private static byte[] mIV = {(byte) 0x4a, (byte) 0xdd, (byte) 0xa2, (byte) 0x2c, (byte) 0x79, (byte) 0xe8, (byte) 0x21, (byte) 0x05};

    /**
     * Integrity value: kwAES puts it in front of the key data as the initial A. unkwAES rejects
     * the result when the recovered A differs from it.
     */
    private static byte[] mAesIv = {(byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6};

    /**
     * Unknown URIs return null. For AES, the key-encryption key must encode to exactly 16, 24 or
     * 32 bytes for the 128, 192 or 256 URI, and this is checked before any cipher work.
     */
    public byte[] decrypt(byte[] data, Key kek) throws DecryptException {
        if (this.uri.equals(Constant.ALG_KW3DES_URI)) {
            return unkw3DES(data, kek);
        } else if (this.uri.equals(Constant.ALG_KWAES128_URI)) {
            if (kek.getEncoded().length != 128 / 8) {
                throw new DecryptException("invalid key, should be 128 bit");
            }
            return unkwAES(data, kek, Constant.ALG_AES128_URI);
        } else if (this.uri.equals(Constant.ALG_KWAES192_URI)) {
            if (kek.getEncoded().length != 192 / 8) {
                throw new DecryptException("invalid key, should be 192 bit");
            }

            return unkwAES(data, kek, Constant.ALG_AES192_URI);
        } else if (this.uri.equals(Constant.ALG_KWAES256_URI)) {
            if (kek.getEncoded().length != 256 / 8) {
                throw new DecryptException("invalid key, should be 256 bit");
            }
            return unkwAES(data, kek, Constant.ALG_AES256_URI);
        }
        return null;
    }

    /**
     * Same dispatch and key-size checks as decrypt, ending in the wrapping routines instead.
     */
    public byte[] encrypt(byte[] data, Key kek) throws EncryptException {
        if (this.uri.equals(Constant.ALG_KW3DES_URI)) {
            return kw3DES(data, kek);
        } else if (this.uri.equals(Constant.ALG_KWAES128_URI)) {
            if (kek.getEncoded().length != 128 / 8) {
                throw new EncryptException("invalid key, should be 128 bit");
            }
            return kwAES(data, kek, Constant.ALG_AES128_URI);
        } else if (this.uri.equals(Constant.ALG_KWAES192_URI)) {
            if (kek.getEncoded().length != 192 / 8) {
                throw new EncryptException("invalid key, should be 192 bit");
            }
            return kwAES(data, kek, Constant.ALG_AES192_URI);
        } else if (this.uri.equals(Constant.ALG_KWAES256_URI)) {
            if (kek.getEncoded().length != 256 / 8) {
                throw new EncryptException("invalid key, should be 256 bit");
            }
            return kwAES(data, kek, Constant.ALG_AES256_URI);
        }

        return null;
    }

    /**
     * Builds a key directly from the given bytes under getAlgName(). No size check is made here,
     * so a wrong size shows up only in encrypt or decrypt.
     */
    public Key generateKey(byte[] keyData) {
        Key key = null;
        key = new SecretKeySpec(keyData, this.getAlgName());
        return key;
    }

    /**
     * Cuts the algorithm id at the first slash before asking KeyGenerator. Returns null when the
     * algorithm or provider is unknown.
     */
    public Key generateKey() {
        String salgname = this.getAlgId();
        int index = salgname.indexOf("/");
        if (index > 0) {
            salgname = salgname.substring(0, index);
        }
        Key key = null;
        try {
            KeyGenerator keyg = KeyGenerator.getInstance(salgname, this.getProvider());
            key = keyg.generateKey();
        } catch (NoSuchProviderException ex) {
        } catch (NoSuchAlgorithmException ex) {
        }
        return key;
    }

    /**
     * Builds an IV parameter object from the first getParamLength() bytes of data. Returns null
     * for non-triple-DES URIs (length -1), for data shorter than the IV, and when lookup or init
     * fails. Without a provider the lookup uses getAlgName(); with one it uses the algorithm id
     * cut at the first slash.
     */
    private AlgorithmParameters getCipherParameters(byte[] data) {
        int length = getParamLength();
        if (length < 0 || length > data.length) {
            return null;
        }

        byte[] params = JavaUtils.getBytes(data, 0, length);

        AlgorithmParameters algParam = null;
        try {
            if (this.getProvider() == null) {
                algParam = AlgorithmParameters.getInstance(this.getAlgName());
            } else {
                String salgname = this.getAlgId();
                int index = salgname.indexOf("/");
                if (index > 0) {
                    salgname = salgname.substring(0, index);
                }

                algParam = AlgorithmParameters.getInstance(salgname, this.getProvider());
            }
            algParam.init(new IvParameterSpec(params));
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchProviderException ex) {
        } catch (InvalidParameterSpecException ex) {
        }
        return algParam;
    }

    /**
     * 8 bytes is the DES block size and thus the IV length; -1 marks that no IV is built.
     */
    private int getParamLength() {
        int length;

        if (this.uri.equals(Constant.ALG_KW3DES_URI)) {
            length = 8;
        } else {
            length = -1;
        }

        return length;
    }

    private byte[] kw3DES(byte[] data, Key kek) throws EncryptException {
        if (!this.uri.equals(Constant.ALG_KW3DES_URI)) {
            return null;
        }

        try {
            DigestAlgorithmImpl algHash = new DigestAlgorithmImpl();
            algHash.setURI(Constant.ALG_SHA1_URI);
            // The checksum is the first 8 bytes of the SHA-1 digest of the key, appended to form
            // WKCS. unkw3DES recomputes it to detect a wrong key or damaged data.
            byte[] cks = JavaUtils.getBytes(algHash.digest(data), 0, 8);
            byte[] wkcs = JavaUtils.combine2Bytes(data, cks);

            Cipher cipher = getCipherInstance();
            // Initialising without parameters lets the provider choose the IV, which getIV reads
            // back so it can travel inside the output.
            cipher.init(Cipher.ENCRYPT_MODE, kek);
            byte[] iv = cipher.getIV();

            byte[] temp1 = cipher.doFinal(wkcs);
            byte[] temp2 = JavaUtils.combine2Bytes(iv, temp1);
            // Reversing the whole buffer moves the IV to the end before the second pass; unkw3DES
            // reverses again after decrypting.
            byte[] temp3 = JavaUtils.reverseBytes(temp2);

            AlgorithmParameters algp = this.getCipherParameters(mIV);

            // The second pass uses the fixed mIV, so the unwrapping side can start without knowing
            // the random IV.
            cipher.init(Cipher.ENCRYPT_MODE, kek, algp);
            byte[] result = cipher.doFinal(temp3);

            return result;
        } catch (InvalidAlgorithmParameterException ex) {
            throw new EncryptException("invalid algorithm parameter exception");
        } catch (BadPaddingException ex) {
            Log.setMsg(ex.getMessage());
            throw new EncryptException("bad padding exception");
        } catch (IllegalBlockSizeException ex) {
            Log.setMsg(ex.getMessage());
            throw new EncryptException("illegal block size exception");
        } catch (InvalidKeyException ex) {
            Log.setMsg(ex.getMessage());
            throw new EncryptException("invalid key exception");
        }
    }

    /**
     * AES wrap of n 64-bit blocks. One block is wrapped by a single AES encryption of mAesIv||P,
     * giving 16 bytes. More blocks run 6n steps with counter t = n*j + i from 1 to 6n: B =
     * AES(A||R[i]), A = first half of B XOR t, and R[i] = second half. The output is A||R, 8 bytes
     * longer than the input. Example: a 16-byte key has n = 2, so t runs 1 to 12 and 24 bytes come
     * back.
     */
    private byte[] kwAES(byte[] keyData, Key kek, String aesAlg) throws EncryptException {
        // Input must be a non-empty multiple of 8 bytes, so n is at least 1.
        if (keyData.length <= 0 || keyData.length % 8 != 0) {
            throw new EncryptException("invalid keydata length");
        }

        try {
            int inLen = keyData.length;
            int n = inLen / 8;

            byte[] bufP = new byte[keyData.length];
            byte[] bufR = new byte[keyData.length];
            byte[] bufC = new byte[keyData.length + 8];
            byte[] bufB = new byte[16];
            byte[] bufA = new byte[8];

            Log.setStartTime("kwAES_getInstance");
            Cipher aesCipher = getCipherInstance();
            Log.setEndTime("kwAES_getInstance");
            Log.setStartTime("kwAES_init");
            // Initialised once; each doFinal returns the cipher to this initialised state, so one
            // instance serves every block.
            aesCipher.init(Cipher.ENCRYPT_MODE, kek);
            Log.setEndTime("kwAES_init");

            System.arraycopy(keyData, 0, bufP, 0, keyData.length);
            if (n == 1) {
                Log.setStartTime("kwAES_Wrap");
                byte[] buf = new byte[16];
                System.arraycopy(mAesIv, 0, buf, 0, mAesIv.length);
                System.arraycopy(bufP, 0, buf, mAesIv.length, bufP.length);

                byte[] result = aesCipher.doFinal(buf);
                Log.setEndTime("kwAES_Wrap");
                return result;
            } else if (n > 1) {
                System.arraycopy(mAesIv, 0, bufA, 0, bufA.length);
                System.arraycopy(bufP, 0, bufR, 0, bufP.length);
                Log.setStartTime("kwAES_Wrap");
                int t = 0;
                for (int j = 0; j <= 5; j++) {
                    for (int i = 1; i <= n; i++) {
                        t = i + j * n;
                        System.arraycopy(bufA, 0, bufB, 0, bufA.length);
                        System.arraycopy(bufR, 8 * (i - 1), bufB, bufA.length, 8);
                        byte[] buf = aesCipher.doFinal(bufB);
                        System.arraycopy(buf, 0, bufB, 0, bufB.length);
                        // Writes t big-endian into the XOR, with its lowest byte going into
                        // bufA[7]. For t = 12 only bufA[7] differs from bufB[7], by 0x0C; bytes
                        // beyond t's size are XORed with 0.
                        for (int k = 7; k >= 0; k--) {
                            byte v = (byte) t;
                            bufA[k] = (byte) (v ^ bufB[k]);
                            t >>>= 8;
                        }
                        System.arraycopy(bufB, 8, bufR, 8 * (i - 1), 8);
                    }
                }
                System.arraycopy(bufA, 0, bufC, 0, 8);
                System.arraycopy(bufR, 0, bufC, 8, bufR.length);

                Log.setEndTime("kwAES_Wrap");
                return bufC;
            }

        } catch (InvalidKeyException ex) {
            throw new EncryptException("invalid key exception");
        } catch (BadPaddingException ex) {
            throw new EncryptException("bad padding exception");
        } catch (IllegalBlockSizeException ex) {
            throw new EncryptException("illegal block size exception");
        }

        return null;
    }

    /**
     * Triple-DES unwrap: only 40-byte input under the triple-DES URI is handled, and anything else
     * gives null. The steps mirror kw3DES in reverse: decrypt with mIV, reverse, split off the
     * 8-byte IV, decrypt the rest with that IV, then split off the checksum and recompute it.
     */
    private byte[] unkw3DES(byte[] data, Key kek) throws DecryptException {
        if (!this.uri.equals(Constant.ALG_KW3DES_URI)) {
            return null;
        }

        if (data.length != 40) {
            return null;
        }

        try {
            Cipher cipher = getCipherInstance();

            AlgorithmParameters algp = this.getCipherParameters(mIV);
            cipher.init(Cipher.DECRYPT_MODE, kek, algp);

            byte[] temp3 = cipher.doFinal(data);
            byte[] temp2 = JavaUtils.reverseBytes(temp3);
            byte[] iv = new byte[8];
            byte[] temp1 = new byte[temp2.length - 8];
            // After reversal, the first 8 bytes are the IV chosen during wrapping.
            JavaUtils.decompose2Bytes(temp2, iv, temp1, 8);

            algp = getCipherParameters(iv);
            cipher.init(Cipher.DECRYPT_MODE, kek, algp);

            byte[] wkcs = cipher.doFinal(temp1);
            byte[] cks = new byte[8];
            byte[] wk = new byte[wkcs.length - 8];
            // The last 8 bytes of WKCS are the checksum; the rest is the wrapped key.
            JavaUtils.decompose2Bytes(wkcs, wk, cks, wk.length);

            DigestAlgorithmImpl algHash = new DigestAlgorithmImpl();
            algHash.setURI(Constant.ALG_SHA1_URI);
            byte[] cks2 = JavaUtils.getBytes(algHash.digest(wk), 0, 8);

            // A checksum mismatch returns null rather than throwing, so callers must treat null as
            // failure.
            if (JavaUtils.compare2Bytes(cks, cks2) == 0) {
                return wk;
            } else {
                return null;
            }
        } catch (InvalidAlgorithmParameterException ex) {
            throw new DecryptException("invalid algorithm parameter exception");
        } catch (BadPaddingException ex) {
            throw new DecryptException("bad padding exception");
        } catch (IllegalBlockSizeException ex) {
            throw new DecryptException("illegal block size excepiton");
        } catch (InvalidKeyException ex) {
            throw new DecryptException("invalid key exception");
        }
    }

    /**
     * AES unwrap: input must be a multiple of 8 bytes and at least 16, giving n = blocks - 1 data
     * blocks. For n = 1 it decrypts one 16-byte block and checks the first half against mAesIv.
     * For larger n it walks t from 6n down to 1: A is XORed with t, B = AES-decrypt(A||R[i]), then
     * A and R[i] take B's halves. The final A must equal mAesIv or DecryptException is thrown.
     * Example: 24 input bytes give n = 2 and t from 12 to 1, returning 16 bytes.
     */
    private byte[] unkwAES(byte[] keyData, Key kek, String aesAlg) throws DecryptException {

        if (keyData.length <= 8 || keyData.length % 8 != 0) {
            throw new DecryptException("invalid keydata length");
        }

        try {
            int inLen = keyData.length;
            int n = inLen / 8 - 1;

            byte[] bufP = new byte[keyData.length - 8];
            byte[] bufR = new byte[keyData.length - 8];
            byte[] bufC = new byte[keyData.length];
            byte[] bufB = new byte[16];
            byte[] bufA = new byte[8];

            Log.setStartTime("unkwAES_getInstance");
            Cipher aesCipher = getCipherInstance();
            Log.setEndTime("unkwAES_getInstance");

            Log.setStartTime("unkwAES_init");
            aesCipher.init(Cipher.DECRYPT_MODE, kek);
            Log.setEndTime("unkwAES_init");

            System.arraycopy(keyData, 0, bufC, 0, keyData.length);
            if (n == 1) {
                Log.setStartTime("unkwAES_UnWrap");
                byte[] buf = aesCipher.doFinal(bufC);
                buf = aesCipher.doFinal(bufC);
                System.arraycopy(buf, 0, bufB, 0, bufB.length);
                System.arraycopy(bufB, 8, bufP, 0, bufP.length);
                int ii = 0;
                for (ii = 0; ii < 8; ii++) {
                    if (bufB[ii] != mAesIv[ii]) {
                        break;
                    }
                }
                if (ii < 8) {
                    throw new DecryptException("decrypt data check fail");
                }
                Log.setEndTime("unkwAES_UnWrap");
                return bufP;
            } else if (n > 1) {
                Log.setStartTime("unkwAES_UnWrap");
                System.arraycopy(bufC, 0, bufA, 0, bufA.length);
                System.arraycopy(bufC, 8, bufR, 0, bufR.length);
                for (int j = 5; j >= 0; j--) {
                    for (int i = n; i >= 1; i--) {
                        int t = i + j * n;
                        // Removes the counter the wrap mixed into A, using the same big-endian
                        // byte order, before the block is decrypted.
                        for (int k = 7; k >= 0; k--) {
                            byte v = (byte) t;
                            bufA[k] ^= v;
                            t >>>= 8;
                        }
                        System.arraycopy(bufA, 0, bufB, 0, 8);
                        System.arraycopy(bufR, 8 * (i - 1), bufB, 8, 8);
                        byte[] buf = aesCipher.doFinal(bufB);
                        System.arraycopy(buf, 0, bufB, 0, bufB.length);
                        System.arraycopy(bufB, 0, bufA, 0, 8);
                        System.arraycopy(bufB, 8, bufR, 8 * (i - 1), 8);
                    }
                }
                System.arraycopy(bufR, 0, bufP, 0, bufR.length);
                int index = 0;
                // Any difference from mAesIv means a wrong key or altered data.
                for (index = 0; index < 8; index++) {
                    if (bufA[index] != mAesIv[index]) {
                        break;
                    }
                }
                if (index < 8) {
                    throw new DecryptException("decrypt data check fail");
                }

                Log.setEndTime("unkwAES_UnWrap");
                return bufP;
            }

        } catch (InvalidKeyException ex) {
            throw new DecryptException("invalid key");
        } catch (BadPaddingException ex) {
            throw new DecryptException("bad padding exception");
        } catch (IllegalBlockSizeException ex) {
            throw new DecryptException("illegal block size exception");
        }
        return null;
    }
}
