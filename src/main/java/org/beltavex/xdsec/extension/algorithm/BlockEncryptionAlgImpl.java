/*
 * Encrypts and decrypts byte arrays with a JCE block cipher, framing the output as IV followed by
 * ciphertext. encrypt lets the cipher choose its own IV and writes it first; decrypt takes that
 * many leading bytes, sized by the algorithm URI in getParamLength, turns them into
 * AlgorithmParameters and decrypts the rest. Keys are built from raw bytes or made by a
 * KeyGenerator. Log start and end marks bracket each stage.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;

/**
 * Class BlockEncryptionAlgImpl--块加密算法实现类
 */
public class BlockEncryptionAlgImpl extends BlockEncryptionAlgorithm {
	/**
	 * 解密方法，数据开头为 IV 参数，其后为密文
	 * @param data 要解密的数据
	 * @param key 解密密钥
	 * @return byte[] 解密之后的数据
	 */
	public byte[] decrypt(byte[] data, Key key) throws DecryptException {
		try{
			// Cipher object.
			Log.setStartTime("datadecrypt_getInstance");
			Cipher cipher = getCipherInstance();
			Log.setEndTime("datadecrypt_getInstance");
			
			// initial decrypt mode.
			AlgorithmParameters algParam = getCipherParameters(data);
			
			Log.setStartTime("datadecrypt_init");
			// algParam is null when the URI is unknown, the data is shorter than the IV, or
			// parameter setup failed.
			cipher.init(Cipher.DECRYPT_MODE, key, algParam);
			Log.setEndTime("datadecrypt_init");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Log.setStartTime("datadecrypt_decrypt");
			int length = this.getParamLength();
			ByteArrayOutputStream ndata = new ByteArrayOutputStream();
			// Drops the IV prefix: for AES-128 with 48 input bytes, bytes 0–15 are the IV and the
			// 32 bytes from offset 16 are decrypted.
			ndata.write(data, length, data.length - length);
			data = ndata.toByteArray();
			ndata.close();
			byte[] decrypted = cipher.doFinal(data);
			if (null != decrypted && 0 < decrypted.length) {
				baos.write(decrypted, 0, decrypted.length);
			}
			byte[] result = baos.toByteArray();
			baos.close();
			Log.setEndTime("datadecrypt_decrypt");
			return result;
		}catch(Exception ex){
			// Every failure, including a wrong key or bad padding, surfaces as DecryptException
			// carrying only the original message.
			throw new DecryptException(ex.getMessage());
		}
	}

	/**
     * 加密方法
     * @param data 要加密的数据
     * @param key 加密密钥
     * @return byte[] IV 与加密之後的数据
     */
	public byte[] encrypt(byte[] data, Key key) throws EncryptException {
		try{	
			
			// Cipher object.
			Log.setStartTime("dataencrypt_getInstance");
			Cipher cipher = getCipherInstance();
			Log.setEndTime("dataencrypt_getInstance");
			
			// initial encrypt mode.
			Log.setStartTime("dataencrypt_init");
			// With no parameters given, the cipher generates a fresh IV itself if its mode needs
			// one.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			Log.setEndTime("dataencrypt_init");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// write IV data.
			byte[] iv = cipher.getIV();
			// getIV returns null for modes without an IV, such as ECB, so the output is then
			// ciphertext alone.
			if(null != iv)
				baos.write(iv, 0, iv.length);
			
			Log.setStartTime("dataencrypt_encrypt");
			// do final.
			byte[] encrypted = cipher.doFinal(data);
			if(encrypted != null && encrypted.length > 0)
			{
				baos.write(encrypted, 0, encrypted.length);
			}
	        // return encrypted data.
			byte[] result = baos.toByteArray();
			baos.close();
			Log.setEndTime("dataencrypt_encrypt");
			return result;
		} catch (Exception ex) {
			// Wraps any failure, keeping only the message text.
			throw new EncryptException(ex.getMessage());
		}
	}

	/**
	 * 将字节数组转换为 Key
	 * @param keyData 密钥字节数组
	 * @return Key 密钥
	 */
	public Key generateKey(byte[] keyData) {
		Key key = null;
		key = new SecretKeySpec(keyData, this.getAlgName());
		return key;
	}
	/**
	 * 根据算法标识生成密钥
	 * @return Key 密钥，失败时为 null
	 */
	public Key generateKey()
	{
		String salgname = this.getAlgId();
		// Keeps only the algorithm name before the first slash, so "AES/CBC/PKCS5Padding" becomes
		// "AES"; a slash at index 0 leaves the id unchanged.
		int index = salgname.indexOf("/");
		if(0 < index)
		{
			salgname = salgname.substring(0, index);
		}
		Key key = null;
		KeyGenerator keyg;
		// An unknown algorithm or provider is swallowed and the method returns null.
		try {
			keyg = KeyGenerator.getInstance(salgname, this.getProvider());
			key = keyg.generateKey();
		} catch (NoSuchProviderException ex) {
			
		} catch (NoSuchAlgorithmException ex) {
			
		}
		return key;
	}

	// 从数据开头读取算法参数（IV）
	private AlgorithmParameters getCipherParameters(byte[] data) {
		int length = this.getParamLength();
		// A length of -1 marks an unknown URI; both cases return null rather than throwing.
		if (0 > length || length > data.length)
			return null;
		AlgorithmParameters algParam = null;
		try {
			byte[] params = JavaUtils.getBytes(data, 0, length);
			// Without a provider the parameters are looked up by getAlgName; with one, by the
			// algorithm prefix of getAlgId.
			if(null == this.getProvider())
			{
				algParam = AlgorithmParameters.getInstance(this.getAlgName());
			}
			else
			{
				String salgname2 = this.getAlgId();
				int index = salgname2.indexOf("/");
				if(0 < index)
				{
					salgname2 = salgname2.substring(0, index);
				}
				algParam = AlgorithmParameters.getInstance(salgname2, this.getProvider());	
			}
			// If any lookup above throws, the catch leaves algParam null and null is returned.
			algParam.init(new IvParameterSpec(params));
		} catch (NoSuchAlgorithmException e) {
			
		} catch (NoSuchProviderException ex) {
			
		} catch (InvalidParameterSpecException ex) {
			
		}
		return algParam;
	}
	
	// IV 长度，未知算法返回 -1
	private int getParamLength()
	{
		// AES uses a 16-byte block for every key size; DES uses 8 bytes.
		final int INSTANT_LENGTH = 16;
		int length = 0;
		
		if(this.uri.equals(Constant.ALG_DES_URI))
		{
			length = 8;
		}
		else if(this.uri.equals(Constant.ALG_AES128_URI))
		{
			length = INSTANT_LENGTH;
		}
		else if(this.uri.equals(Constant.ALG_AES192_URI))
		{
			length = INSTANT_LENGTH;
		}
		else if(this.uri.equals(Constant.ALG_AES256_URI))
		{
			length = INSTANT_LENGTH;
		}
		else
		{
			length = -1;
		}
		return length;
	}

}
