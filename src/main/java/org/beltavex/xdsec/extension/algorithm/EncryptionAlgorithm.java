package org.beltavex.xdsec.extension.algorithm;

import java.security.Key;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;

/**
 * Class EncryptionAlgorithm--加密算法超类
 * @see org.beltavex.xdsec.extension.algorithm.Algorithm
 */
public abstract class EncryptionAlgorithm extends JCEAlgorithm {

    /**
     * 构造函数--加密算法类型
     */
	public EncryptionAlgorithm()
	{
		// "Cipher" is the JCA engine type name for encryption algorithms.
		super("Cipher");
	}
	
	/**
	 * 解密方法
	 * @param data 要解密的数据
	 * @param key 解密密钥
	 * @return byte[] 解密之后的数据
	 * @throws DecryptException 
	 */
	public abstract byte[] decrypt(byte[] data, Key key) throws DecryptException;
	
	/**
	 * 加密方法
	 * @param data 要加密的数据
	 * @param key 加密密钥
	 * @return byte[] 加密之後的数据
	 * @throws EncryptException 
	 */
	public abstract byte[] encrypt(byte[] data, Key key) throws EncryptException;
	
	/**
	 * 将字节数组转换为 Key
	 * @param keyData 密钥字节数组
	 * @return Key 密钥
	 */
	public abstract Key generateKey(byte[] keyData);
	
	/**
	 * 根据算法标识生成密钥
	 * @return Key 密钥
	 */
	public abstract Key generateKey();
	
	// 算法标识中 "/" 之前的算法名
	protected String getAlgName()
	{
		// index > 0 leaves a name starting with '/' intact. "DESede/CBC/NoPadding" gives "DESede",
		// and a name without '/' is returned whole. A null algId throws NullPointerException.
		String salgname = this.getAlgId();
		int index = salgname.indexOf("/");
		if(index > 0)
		{
			salgname = salgname.substring(0, index);
		}
		return salgname;
	}
}
