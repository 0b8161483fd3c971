package org.beltavex.xdsec.extension.algorithm;

import java.util.Hashtable;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;

/**
 * 算法工厂类，提供创建、註册签名、加密算法的方法
 * @see {@link org.beltavex.xdsec.util.Constant}
 */
public class AlgorithmFactory 
{
    // 签名算法实现 HashTable，存放通过 registerSignatureMethod(...) 方法註册的算法类。签名算法实现类必须继承自 SignatureAlgorithm 类
	protected Hashtable signatureTable;
	// 加密算法实现 HashTable，存放通过 registerEncryptionMethod(...) 方法註册的算法类。加密算法实现类必须继承自 EncryptionAlgorithm 类
	protected Hashtable encryptionTable;
	// 摘要算法实现 HashTable，存放通过 registerDigestMethod(...) 方法註册的算法类。摘要算法实现类必须继承自 DigestAlgorithm 类
	protected Hashtable digestTable;
	// 变换算法实现 
	protected Hashtable transformTable;
	// 规范化算法实现
	protected Hashtable canonicalizerTable;
	
	protected String provider;
	
	/**
	 * 构造方法，创建算法名称与实现类的一一映射表
	 * @param iProvider JCE 算法提供者名称
	 */
	public AlgorithmFactory(String iProvider)
	{
		signatureTable = null;
		encryptionTable = null;
		digestTable = null;
		transformTable = null;
		canonicalizerTable = null;
        
		this.provider = iProvider;
		
		// Built-in entries are class names, so every create call for these URIs returns a new
		// instance.
		signatureTable = new Hashtable();
		signatureTable.put(Constant.ALG_RSAWITHSHA1_URI, Constant.ALG_RSAWITHSHA1_IMPL);
		signatureTable.put(Constant.ALG_DSAWITHSHA1_URI, Constant.ALG_DSAWITHSHA1_IMPL);
		signatureTable.put(Constant.ALG_HMAC_URI, Constant.ALG_HMAC_IMPL);
		
		encryptionTable = new Hashtable();
		encryptionTable.put(Constant.ALG_DES_URI, Constant.ALG_DES_IMPL);
		encryptionTable.put(Constant.ALG_AES128_URI, Constant.ALG_AES128_IMPL);
		encryptionTable.put(Constant.ALG_AES192_URI, Constant.ALG_AES192_IMPL);
		encryptionTable.put(Constant.ALG_AES256_URI, Constant.ALG_AES256_IMPL);
		encryptionTable.put(Constant.ALG_KW3DES_URI, Constant.ALG_KW3DES_IMPL);
		encryptionTable.put(Constant.ALG_KWAES128_URI, Constant.ALG_KWAES128_IMPL);
		encryptionTable.put(Constant.ALG_KWAES192_URI, Constant.ALG_KWAES192_IMPL);
		encryptionTable.put(Constant.ALG_KWAES256_URI, Constant.ALG_KWAES256_IMPL);
		encryptionTable.put(Constant.ALG_RSA15_URI, Constant.ALG_RSA15_IMPL);
		encryptionTable.put(Constant.ALG_RSAOAEP_URI, Constant.ALG_RSAOAEP_IMPL);
		
		digestTable = new Hashtable();
		digestTable.put(Constant.ALG_SHA1_URI, Constant.ALG_SHA1_IMPL);
		
		canonicalizerTable = new Hashtable();
		canonicalizerTable.put(Constant.ALG_CANONICALIZATION_URI, Constant.ALG_CANONICALIZATION_IMPL);
		canonicalizerTable.put(Constant.ALG_CANONICALIZATIONWC_URI, Constant.ALG_CANONICALIZATIONWC_IMPL);
	
		
		transformTable = new Hashtable();
		transformTable.put(Constant.ALG_C14N_TRAN_URI, Constant.ALG_C14N_TRAN_IMPL);
		transformTable.put(Constant.ALG_C14NWC_TRAN_URI, Constant.ALG_C14NWC_TRAN_IMPL);
		transformTable.put(Constant.ALG_BASE64_URI, Constant.ALG_BASE64_IMPL);
		transformTable.put(Constant.ALG_ENVELOPEDSIG_URI, Constant.ALG_ENVELOPEDSIG_IMPL);
		transformTable.put(Constant.ALG_XSLT_URI, Constant.ALG_XSLT_IMPL);
		transformTable.put(Constant.ALG_XPATH_URI, Constant.ALG_XPATH_IMPL);
		transformTable.put(Constant.ALG_XPATHFILTER2_URI, Constant.ALG_XPATHFILTER2_IMPL);
		transformTable.put(Constant.ALG_DECTRANSFORM_URI, Constant.ALG_DECTRANSFORM_IMPL);
	}
	
	/**
	 * 构造方法
	 */
	public AlgorithmFactory()
	{
		// Starts with empty tables and a null provider, so every create call returns null until
		// algorithms are added or registered.
		signatureTable = new Hashtable();
		encryptionTable = new Hashtable();
		digestTable = new Hashtable();
		transformTable = new Hashtable();
		canonicalizerTable = new Hashtable();
	}
	
	/**
	 * 添加新的规范化算法到工厂
	 * @param canonicalizationAlg 规范化算法
	 */
	public void addCanonicalizationMethod(CanonicalizationAlgorithm canonicalizationAlg)
	{
		// The instance itself is stored, so every create call for this URI returns this same
		// shared object. A later add or register with the same URI replaces it. A null getURI()
		// makes Hashtable throw NullPointerException.
		this.canonicalizerTable.put(canonicalizationAlg.getURI(), canonicalizationAlg);
	}
	
	/**
	 * 添加新的摘要算法到工厂
	 * @param digestAlg 摘要算法
	 */
	public void addDigestMethod(DigestAlgorithm digestAlg)
	{
		this.digestTable.put(digestAlg.getURI(), digestAlg);
	}

	/**
     * 增加新的加密方法
     * @param encAlg - 加密算法，加密算法实现类必须继承自 {@link org.beltavex.xdsec.extension.algorithm.EncryptionAlgorithm}
     */
	public void addEncryptionMethod(EncryptionAlgorithm encAlg)
	{
		this.encryptionTable.put(encAlg.getURI(), encAlg);
	}
	
	/**
     * 增加新的签名方法
     * @param sigAlg - 签名算法，签名算法实现类必须继承自 {@link org.beltavex.xdsec.extension.algorithm.SignatureAlgorithm}
     */
	public void addSignatureMethod(SignatureAlgorithm sigAlg)
	{
		this.signatureTable.put(sigAlg.getURI(), sigAlg);
	}
	
	/**
	 * 添加新的变换到工厂
	 * @param transAlg 变换
	 */
	public void addTransform(TransformAlgorithm transAlg)
	{
		this.transformTable.put(transAlg.getURI(), transAlg);
	}
	
	// 表中的值为类名时实例化该类，否则直接返回已注册的算法对象
	private static final Algorithm createAlgorithm(Hashtable table, String uri)
	{
		// Returns null when the URI has no entry. It also returns null when loading, instantiating
		// or casting a named class fails. The class needs a no-arg constructor that this package
		// can reach.
		Log.enterFunc("AlgorithmFactory", "createAlgorithm");
		Log.setMsg("AlrotithmFactory.createAlgorithm,in...");
		Object obj = JavaUtils.searchHashtable(table, uri);
		if(null == obj) return null;
		Log.setMsg("AlrotithmFactory.createAlgorithm,get algorithm impl name");
		Algorithm alg = null;
		if(obj instanceof String)
		{
			try
			{
				Log.setMsg("AlrotithmFactory.createAlgorithm,Algorithm Impl : " + (String)obj);
				alg = (Algorithm)Class.forName((String)obj).newInstance();
				// Only freshly built objects get the URI here. Added instances were keyed by their
				// own getURI().
				alg.setURI(uri);
			}
			catch(Exception e)
			{
				Log.setMsg("AlrotithmFactory.createAlgorithm,catch exception");
			}
		}
		else
		{
			// A shared instance: a parameter set on it by one caller is seen by all later callers.
			alg = (Algorithm)obj;
		}
		Log.setMsg("AlrotithmFactory.createAlgorithm, algorithm created.");
		Log.exitFunc();
		return alg;
	}
	
	/**
	 * 通过 URI 向算法工厂请求指定规范化算法
	 * @param uri 算法 URI 标识，可参看{@link org.beltavex.xdsec.util.Constant} 中的定义
	 * @return CanonicalizationAlgorithm 规范化算法
	 */
	public CanonicalizationAlgorithm createCanonicalizationMethod(String uri)
	{
		// The cast sits outside createAlgorithm's try, so an entry of another Algorithm subtype
		// throws ClassCastException here.
		return (CanonicalizationAlgorithm)createAlgorithm(this.canonicalizerTable, uri);
	}
	
	/**
	 * 创建指定摘要算法
	 * @param uri 摘要算法 URI 标识
	 * @return DigestAlgorithm 摘要算法
	 */
	public DigestAlgorithm createDigestMethod(String uri)
	{
		return (DigestAlgorithm)createAlgorithm(this.digestTable, uri);
	}
	
	/**
     * 通过 URI 向算法工厂请求指定加密算法
     * @param uri 算法 URI 标识，可參看 {@link org.beltavex.xdsec.util.Constant} 中的定义
     * @return EncryptionAlgorithm 加密算法
     */
	public EncryptionAlgorithm createEncryptionMethod(String uri)
	{
		return (EncryptionAlgorithm)createAlgorithm(this.encryptionTable, uri);
	}
	
	/**
     * 通过 URI 向算法工厂请求指定签名算法
     * @param uri 算法 URI 标识，參看 {@link org.beltavex.xdsec.util.Constant} 中的定义
     * @return SignatureAlgorithm 签名算法
     */
	public SignatureAlgorithm createSignatureMethod(String uri)
	{
		return (SignatureAlgorithm)createAlgorithm(this.signatureTable, uri);
	}
	
	/**
	 * 通过 URI 向算法工厂请求指定变换
	 * @param uri 变换 URI 标识，可参看{@link org.beltavex.xdsec.util.Constant} 中的定义
	 * @return TransformAlgorithm 变换算法
	 */
	public TransformAlgorithm createTransformMethod(String uri)
	{
		return (TransformAlgorithm)createAlgorithm(this.transformTable, uri);
	}
	
	/**
	 * 註册新的规范化算法类
	 * @param uri 规范化算法 URI
	 * @param classPath 规范化算法所在类
	 */
	public void registerCanonicalizationMethod(String uri, String classPath)
	{
		// Stores a class name and replaces any earlier add or register for the same URI. Hashtable
		// rejects a null uri or classPath.
		this.canonicalizerTable.put(uri, classPath);
	}
	
	/**
	 * 註册新的摘要算法类
	 * @param uri 摘要算法 URI
	 * @param classPath 摘要算法所在类
	 */
	public void registerDigestMethod(String uri, String classPath)
	{
		this.digestTable.put(uri, classPath);
	}
	
	/**
     * 註册新的加密算法类
     * @param uri - 加密算法 URI
     * @param classPath - 加密算法类的类名 
     */
	public void registerEncryptionMethod(String uri, String classPath)
	{
		this.encryptionTable.put(uri, classPath);
	}
	
	/**
     * 註册新的签名算法类
     * @param uri 签名算法 URI
     * @param classPath 签名算法类的类名
     */
	public void registerSignatureMethod(String uri, String classPath)
	{
		this.signatureTable.put(uri, classPath);
	}
	
	/**
	 * 註册新的变换算法类
	 * @param uri 变换算法 URI
	 * @param classPath 变换算法类名
	 */
	public void registerTransform(String uri, String classPath)
	{
		this.transformTable.put(uri, classPath);
	}
}
