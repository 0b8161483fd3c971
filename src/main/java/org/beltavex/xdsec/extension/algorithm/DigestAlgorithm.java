package org.beltavex.xdsec.extension.algorithm;

public abstract class DigestAlgorithm extends JCEAlgorithm
{
    /**
     * 构造函数--摘要算法类型
     */
	public DigestAlgorithm()
	{
		// "MessageDigest" is the JCA engine type name for digest algorithms.
		super("MessageDigest");
	}
	
	/**
     * 消息摘要，对 data 数据进行摘要。
     * @param data 进行摘要的数据
     * @return 消息摘要
     */
	public abstract byte[] digest(byte[] data);
	
	/**
     * 获取摘要消息摘要长度。
     *
     * @return 摘要消息长度
     */
	public abstract int getOutputLength();
}
