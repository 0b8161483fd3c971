package org.beltavex.xdsec.extension.algorithm;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class CanonicalizationAlgorithm--规范化算法类
 * @see org.beltavex.xdsec.extension.algorithm.Algorithm
 */
public abstract class CanonicalizationAlgorithm extends Algorithm {
	
	/**
	 * 规范化指定 Node 列表
	 * @param input 规范化输入对象
	 * @return byte[] 规范化之后的字节数据
	 */
	public abstract byte[] canonicalize(NodeList input);
	
	/**
	 * 规范化指定 Node
	 * @param input 规范化输入对象
	 * @return byte[] 规范化之后的字节数据
	 */
	public abstract byte[] canonicalizeNode(Node input);

}
