/*
 * Computes message digests with a JCE MessageDigest built lazily from the inherited algorithm id
 * and optional provider, then reused across calls.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 基于 JCE MessageDigest 的摘要算法实现
 */
class DigestAlgorithmImpl extends DigestAlgorithm
{
	// 当前使用的摘要算法
	private MessageDigest mDigest;
	/*
	 * 构造函数--摘要算法类型
	 */
	DigestAlgorithmImpl()
	{
		mDigest = null;
	}
	
	/*
	 * 构造摘要算法对象，已存在时重置
	 */
	private void buildAlg()
	{
		try
		{
			if(mDigest == null)
			{
				// A null provider lets MessageDigest pick the default provider for the algorithm
				// id.
				if(getProvider() == null)
					mDigest = MessageDigest.getInstance(getAlgId());
				else
					mDigest = MessageDigest.getInstance(getAlgId(), getProvider());
			}
			else
			{
				// Reusing the instance, so reset clears leftover state and each digest starts
				// fresh.
				mDigest.reset();
			}	
		}catch(NoSuchAlgorithmException e)
		{
			
		}catch(NoSuchProviderException ex)
		{
			
		}
		return;
	}
	
	/**
	 * 消息摘要，使用 mDigest 对象对 dataIn 数据进行摘要。
	 * @param dataIn 进行摘要的数据
	 * @return 消息摘要
	 */
	public byte[] digest(byte[] dataIn)
	{
		// Builds or resets mDigest before use, so the first call works without separate setup.
		buildAlg();
		byte[] digest = mDigest.digest(dataIn);
		return digest;
	}
	
	/**
	 * 获取摘要消息摘要长度。
	 *
	 * @return 摘要消息长度
	 */
	public int getOutputLength()
	{
		buildAlg();
		return mDigest.getDigestLength();
	}

}
