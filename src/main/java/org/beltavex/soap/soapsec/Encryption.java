/*
 * Builds and reads the XML Encryption header element of a SOAP message in one of two forms. One is
 * an EncryptedKey that carries a wrapped data key and a reference list; the other is a bare
 * ReferenceList, used when the data key is agreed in advance. To send, call toElement first: it
 * makes a data key if none is set, builds the element and, in the key form, wraps the data key.
 * Then encrypt replaces each listed part with an EncryptedData and adds a DataReference to its Id.
 * To receive, the element constructor picks the form and decrypt unwraps the key if needed, then
 * decrypts each referenced part in place.
 */
package org.beltavex.soap.soapsec;

import java.security.Key;
import java.util.List;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.xml.namespace.QName;

import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.core.enc.EncryptedData;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgImpl;
import org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgorithm;
import org.beltavex.xdsec.syntax.enc.XCipherData;
import org.beltavex.xdsec.syntax.enc.XEncryptedData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.syntax.enc.XReferenceList;
import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * 表示一个加密元素
 * </p>
 * 
 * <p>
 * 如果作为消息传送，则包含指定部分的被加密的数据，所使用的加密密钥应该事先双方约定；
 * </p>
 * 
 * <p>
 * 如果作为安全令牌传送，则表示一个被加密的会话密钥，该密钥用于对随后传输的指定部分
 * 或者整条SOAP消息进行加密，加密密钥由密钥加密密钥加密后包含在该Encryption元素中。
 * </p>
 *
 */

public class Encryption extends SOAPSecurityElement {
	// 加密的元素内容或者XML元素
	private boolean bEncElemContent = true;
	// 是否对另一个密钥加密
	private boolean bEncKey = true;
	// 加密密钥加密算法URI
	private String sEncKeyAlg = Constant.ALG_RSA15_URI;
	// 用来加密密钥的密钥
	private Key kEncKeyKey = null;
	// 用来解密密钥的密钥
	private Key kDecKeyKey = null;
	// 数据加密算法URI
	private String sEncDataAlg = Constant.ALG_DES_URI;
	// 用来加密数据的密钥
	private Key kEncDataKey = null;
	// 用来解密数据的密钥
	private Key kDecDataKey = null;
	// 要加密的数据的序列表
	private List vEncParts = new Vector();
	// 如果没有对方的加密密钥（密钥的密钥），则需要有指定接收者加密密钥的密钥名
	private String sKeyName = null;
	// 安全Header元素
	private Element mSecurity = null;

	/**
	 * 根据加密元素创建对象
	 * 
	 * @param eEncryption
	 * @throw SOAPException 不是合法的加密元素
	 */
	public Encryption(Element eEncryption) throws SOAPException {
		// localName, read right after super, is the only thing that decides whether decrypt must
		// unwrap a data key first.
		super(eEncryption);
		if ("ReferenceList".equals(localName)) {
			bEncKey = false;
		} else if ("EncryptedKey".equals(localName)) {
			bEncKey = true;
		} else {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,
					"不是合法的加密元素");
		}
	}

	public Encryption(SecurityToken token) {
		this();
	}

	/**
	 * The default is the EncryptedKey form with the Body part already listed, so a caller that
	 * adds no parts encrypts the Body; removeEncPart can take it out again.
	 */
	public Encryption() {
		namespaceURI = "http://www.w3.org/2001/04/xmlenc#";
		prefix = "xenc";
		localName = "EncryptedKey";
		vEncParts.add(Constants.PARTINFO_BODY);
	}

	/**
	 * 增加待加密的数据Part
	 * 
	 * @param partInfo
	 *            待加密的数据Part信息
	 */
	public void addEncPart(QName partInfo) {
		// Adding a name that is already listed changes nothing, so each name added here appears
		// once.
		if (!vEncParts.contains(partInfo)) {
			vEncParts.add(partInfo);
		}
	}

	/**
	 * 创建加密时使用的数据密钥
	 * 
	 * @param keyAlgURI
	 *            密钥算法URI
	 * @throw SOAPException 生成密钥错误
	 */
	private static Key createEncDataKey(String keyAlgURI) throws SOAPException {
		try {
			BlockEncryptionAlgorithm alg = new BlockEncryptionAlgImpl();
			alg.setURI(keyAlgURI);
			String sProvider = alg.getProvider();
			String sAlgName = alg.getAlgId();
			// The algorithm id may carry a mode and padding after a slash, but KeyGenerator wants
			// only the cipher name, so an id such as X/CBC/PKCS5Padding is cut to X; an index of 0
			// or -1 leaves it as it is.
			int index = sAlgName.indexOf("/");
			if (0 < index) {
				sAlgName = sAlgName.substring(0, index);
			}
			KeyGenerator keyg = KeyGenerator.getInstance(sAlgName, sProvider);
			return keyg.generateKey();
		} catch (Exception ex) {
			// Any failure, from an unknown URI to a missing provider, surfaces as a client fault
			// with the cause attached.
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "生成数据加密密钥错误", ex);
		}
	}

	/**
	 * 根据所给的解密密钥对该Encryption元素中包含的数据加密部分进行解密，如果该环节没有解密密钥，则使用默认的解密密钥
	 * 
	 * @param decKey
	 *            解密密钥
	 * @throw SOAPException 解密错误
	 */
	public void decrypt(Key decKey) throws SOAPException {
		Element eReferenceList = null;

		// In the key form the reference list is a child of the EncryptedKey, and the data key must
		// be unwrapped before any data can be decrypted.
		if (bEncKey) {
			// 先对数据加密密钥解密
			List ReferenceLists = XMLUtils.getChildElementsByNS(element,
					Constant.NS_XMLENC_NAME, Constant.ENC_REFERENCELIST_TAG);
			eReferenceList = (Element) ((Vector) ReferenceLists).firstElement();

			// A null argument keeps the key-encryption key stored earlier through setDecKeyKey.
			if (null != decKey) {
				kDecKeyKey = decKey;
			}
			try {
				EncryptedKey oEncKey = new EncryptedKey();
				oEncKey.setEncKey(element);
				byte[] decdatakey = oEncKey.decrypt(kDecKeyKey, "");
				// The recovered bytes become a key object, and the algorithm URI read from the
				// EncryptedKey replaces the default held in sEncKeyAlg.
				kDecDataKey = CredManager.getKey(decdatakey, "DESede");
				sEncKeyAlg = oEncKey.getEncAlgName();
			} catch (Exception ex) {
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "解密加密密钥时出错",
						ex);
			}
		} else {
			// In the bare form this element is itself the reference list.
			eReferenceList = element;
			/*
			 * 当数据加密密钥为null时，使用默认的服务器解密密钥
			 */
			if (null != decKey)
				kDecDataKey = decKey;
		}
		if (null != eReferenceList) {
			Document doc = eReferenceList.getOwnerDocument();
			List eReferences = XMLUtils.getChildElementsByNS(eReferenceList,
					Constant.NS_XMLENC_NAME, Constant.ENC_DATAREFERENCE_TAG);
			// id is declared outside the loop so that the fault message can name the reference
			// that failed.
			String id = null;
			try {
				for (int i = 0; i < eReferences.size(); i++) {
					Element eReference = (Element) eReferences.get(i);
					String uri = eReference.getAttribute(Constant.ATT_URI);
					// Only references starting with '#' are followed, and the rest of the URI is
					// matched against element Ids, e.g. '#abc' looks up Id abc; other references
					// are passed over.
					if (uri.charAt(0) == '#') {
						id = uri.substring(1);
						Element eEncData = XMLUtils.getElementById(doc, id);

						// Content-type data sat inside its parent, so the parent's name is
						// recorded as the decrypted part; element-type data replaced the element,
						// so its own name is recorded. bEncElemContent ends up matching the last
						// reference processed.
						if (Constant.ENC_TYPE_CONTENT.equals(eEncData
								.getAttribute(Constant.ATT_TYPE))) {
							bEncElemContent = true;
							Element parent = (Element) eEncData
									.getParentNode();
							// 去掉加密时加在EncryptedData前后的换行
							for (Node n = parent.getFirstChild(), next; n != null; n = next) {
								next = n.getNextSibling();
								// Only whitespace-only text nodes are dropped; next is read before
								// removal so the walk goes on past a removed node.
								if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
									parent.removeChild(n);
							}
							vEncParts.add(new QName(parent.getNamespaceURI(),
									parent.getLocalName()));
						} else {
							bEncElemContent = false;
							vEncParts.add(new QName(eEncData.getNamespaceURI(),
									eEncData.getLocalName()));
						}
						EncryptedData oEncData = new EncryptedData();
						oEncData.setEncData(eEncData);
						// A data key from the EncryptedKey is passed as bytes, so that the key takes the
						// algorithm of this EncryptedData's EncryptionMethod.
						if (bEncKey)
							oEncData.decrypt(kDecDataKey.getEncoded(), "", true);
						else
							oEncData.decrypt(kDecDataKey, "", true);
						// The algorithm of the last decrypted EncryptedData is what getEncDataAlg
						// reports afterwards.
						sEncDataAlg = oEncData.getEncAlgName();
					}
				}
			} catch (Exception ex) {
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,
						"解密数据时错误，Id = " + id, ex);
			}
		}
	}

	/**
	 * 根据所给的加密密钥对由vEncParts序列表指定的信息资源进行加密
	 * 
	 * @throw SOAPException 加密错误
	 */
	public void encrypt() throws SOAPException {
		Element eReferenceList = null;

		// toElement must have run before this call, since it builds the element and the reference
		// list used here.
		if (bEncKey) {
			List ReferenceLists = XMLUtils.getChildElementsByNS(element,
					Constant.NS_XMLENC_NAME, Constant.ENC_REFERENCELIST_TAG);
			eReferenceList = (Element) ((Vector) ReferenceLists).firstElement();
		} else {
			eReferenceList = element;
		}
		try {
			for (int i = 0; i < vEncParts.size(); i++) {
				QName partInfo = (QName) vEncParts.get(i);
				// Each part is looked up in the whole document first and only then under the
				// Security header, so header elements can be encrypted too; only the first match
				// is encrypted.
				Document doc = element.getOwnerDocument();
				NodeList nlParts = doc.getElementsByTagNameNS(partInfo
						.getNamespaceURI(), partInfo.getLocalPart());
				/*
				 * 如果元素在元素文档树中不存在，则在安全Header元素树中查找
				 */
				if (nlParts == null || nlParts.getLength() <= 0) {
					// mSecurity is set only by the two-argument toElement.
					nlParts = mSecurity.getElementsByTagNameNS(partInfo
							.getNamespaceURI(), partInfo.getLocalPart());
				}

				// A part found in neither place aborts the call; DataReferences already added for
				// earlier parts stay in the list.
				if (null == nlParts || 0 >= nlParts.getLength()) {
					throw new SOAPException(Constants.FAULT_CODE_CLIENT, "待加密元素"
							+ partInfo.getNamespaceURI() + ':'
							+ partInfo.getLocalPart() + "不存在");
				}
				Element ePart = (Element) nlParts.item(0);
				XEncryptedData xEncData = new XEncryptedData();
				xEncData.setEncryptionMethod(sEncDataAlg);
				// 如果不对数据加密密钥进行加密，则需要给出用来解密加密数据的密钥名称
				if (false == bEncKey && null != sKeyName) {
					XKeyInfo xKeyInfo = new XKeyInfo();
					xKeyInfo.addKeyName(sKeyName);
					xEncData.setKeyInfo(xKeyInfo);
				}
				// The cipher value starts empty, and the EncryptedData built from this element is
				// encrypted below.
				xEncData.setCipherData(new XCipherData());
				xEncData.setCipherValue("");
				Element eEncData = xEncData.toElement(doc);

				// A fresh UUID gives each EncryptedData a unique Id, and the DataReference URI is
				// that Id with '#' in front, which is the form decrypt resolves.
				String partId = UUID.generate().toString();
				eEncData.setAttribute("Id", partId);
				// 添加一个对该加密数据的引用
				String sTagName = "xenc:"
						+ Constant.ENC_DATAREFERENCE_TAG;
				Element eDataRef = doc.createElementNS(
						Constant.NS_XMLENC_NAME, sTagName);

				eDataRef
						.setAttribute(Constant.ATT_URI, "#" + partId);

				eReferenceList.appendChild(eDataRef);

				// 真正地对数据进行了加密
				EncryptedData oEncData = new EncryptedData();
				oEncData.setEncData(eEncData);
				// bEncElemContent chooses between encrypting the children of ePart and the element
				// itself; the same key and algorithm serve every part.
				oEncData.encrypt(ePart, kEncDataKey, bEncElemContent, true);
				// 加密内容时按SAAJ写出报文的格式在EncryptedData前后换行，使对Body的签字经过SAAJ后仍然有效
				if (bEncElemContent) {
					// These whitespace text nodes are the ones decrypt removes from the parent
					// before it decrypts.
					ePart.insertBefore(doc.createTextNode("\n"), eEncData);
					ePart.appendChild(doc.createTextNode("\n"));
				}
			}
		} catch (Exception ex) {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "加密数据错误", ex);
		}
	}

	/**
	 * 获取数据解密密钥
	 * 
	 * @return decDataKey 数据解密密钥
	 */
	public Key getDecDataKey() {
		return kDecDataKey;
	}

	/**
	 * 获取解密密钥的密钥
	 * 
	 * @return decKeyKey 解密密钥的密钥
	 */
	public Key getDecKeyKey() {
		return kDecKeyKey;
	}

	/**
	 * 获取数据加密算法URI
	 * 
	 * @return encDataAlg 数据加密算法URI
	 */
	public String getEncDataAlg() {
		return sEncDataAlg;
	}

	/**
	 * 获取数据加密密钥
	 * 
	 * @return encDataKey 数据加密密钥
	 */
	public Key getEncDataKey() {
		return kEncDataKey;
	}

	/**
	 * 获取加密密钥加密算法URI
	 * 
	 * @return encKeyAlg
	 */
	public String getEncKeyAlg() {
		return sEncKeyAlg;
	}

	/**
	 * 获取加密密钥的密钥
	 * 
	 * @return encKeyKey 加密密钥的密钥
	 */
	public Key getEncKeyKey() {
		return kEncKeyKey;
	}

	/**
	 * 获取被加密的信息Part数组
	 * 
	 * @return infoParts Part信息数组
	 */
	public QName[] getEncParts() {
		// Returns a new array in list order, so changing the array leaves the part list alone.
		QName[] pis = new QName[vEncParts.size()];

		vEncParts.toArray(pis);

		return pis;
	}

	/**
	 * 获取加密密钥说明符
	 * 
	 * @return keyName 密钥说明符
	 */
	public String getKeyName() {
		return sKeyName;
	}

	public boolean isEncElemContent() {
		return bEncElemContent;
	}

	public boolean isEncKey() {
		return bEncKey;
	}

	/**
	 * 判断所给的消息部分是否是待加密的部分
	 * 
	 * @param part
	 *            消息部分
	 * @return true 是待加密的部分 false 不是待加密的部分
	 */
	public boolean isEncryptingPart(QName part) {
		for (int i = 0; i < vEncParts.size(); i++) {
			// QName equality compares the namespace URI and local part and ignores the prefix.
			if (vEncParts.get(i).equals(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断加密密钥元素
	 * 
	 * @param element
	 * @return true/false
	 */
	public static boolean isEncryption(Element element) {
		if (null == element)
			return false;
		// Accepts the same two local names as the element constructor, and also requires the XML
		// Encryption namespace.
		if ("http://www.w3.org/2001/04/xmlenc#".equals(element.getNamespaceURI())
				&& "ReferenceList".equals(element
						.getLocalName()))
			return true;
		if ("http://www.w3.org/2001/04/xmlenc#".equals(element.getNamespaceURI())
				&& "EncryptedKey"
						.equals(element.getLocalName()))
			return true;
		return false;
	}

	/**
	 * 去除待加密部分的信息
	 * 
	 * @param partInfo
	 *            待去除的加密的部分的信息
	 * 
	 * @return QName 被去除的部分信息，不在列表中时为null
	 */
	public QName removeEncPart(QName partInfo) {
		// Only the first equal entry is removed; the Body entry added by the default constructor
		// can be removed this way.
		if (vEncParts.remove(partInfo)) {
			return partInfo;
		} else {
			return null;
		}
	}

	/**
	 * 设置数据解密密钥
	 * 
	 * @param key
	 *            数据解密密钥
	 */
	public void setDecDataKey(Key key) {
		kDecDataKey = key;
	}

	/**
	 * 设置解密密钥的密钥
	 * 
	 * @param key
	 *            解密密钥的密钥
	 */
	public void setDecKeyKey(Key key) {
		kDecKeyKey = key;
	}

	/**
	 * 设置数据加密算法URI
	 * 
	 * @param alg
	 *            加密算法URI
	 */
	public void setEncDataAlg(String alg) {
		// Used both to generate a missing data key in toElement and as the EncryptionMethod of
		// each EncryptedData, so set it before toElement.
		sEncDataAlg = alg;
	}

	/**
	 * 设置数据加密密钥
	 * 
	 * @param key
	 *            数据加密密钥
	 */
	public void setEncDataKey(Key key) {
		// When left null, toElement generates a fresh key from sEncDataAlg.
		kEncDataKey = key;
	}

	/**
	 * 是对XML文档中的元素加密还是对元素的内容加密
	 * 
	 * @param mEncElemContent
	 *            true 对内容加密 false 对元素加密
	 */
	public void setEncElemContent(boolean mEncElemContent) {
		bEncElemContent = mEncElemContent;
	}

	/**
	 * 是对另一个安全相关的Encryption元素加密，还是直接对服务内容（Body元素）加密
	 * 
	 * @param mEncKey
	 *            true 对另一个安全相关的Encryption元素加密 false 直接对服务内容加密
	 */
	public void setEncKey(boolean mEncKey) {
		// Set this before toElement, which builds the element form from this flag.
		bEncKey = mEncKey;
	}

	/**
	 * 设置加密密钥加密算法
	 * 
	 * @param mEncKeyAlg
	 *            加密密钥加密算法URI
	 */
	public void setEncKeyAlg(String mEncKeyAlg) {
		sEncKeyAlg = mEncKeyAlg;
	}

	/**
	 * 设置加密密钥的密钥
	 * 
	 * @param key
	 *            加密密钥的密钥
	 */
	public void setEncKeyKey(Key key) {
		kEncKeyKey = key;
	}

	/**
	 * 如果没有对方的加密密钥（密钥的密钥），则需要有指定接收者加密密钥的密钥名
	 * 
	 * @param keyName
	 *            密钥说明符
	 */
	public void setKeyName(String keyName) {
		// Written into the EncryptedKey in the key form and into each EncryptedData's KeyInfo in
		// the bare form.
		sKeyName = keyName;
	}

	/**
	 * 产生标准的符合W3C XML Encryption格式的DOM元素
	 * 
	 * @param doc
	 *            DOM XML文档对象
	 *@param eSecurity 安全Header
	 * @return 产生的内容对象的DOM Element对象
	 * @throw SOAPException 操作失败
	 */
	public Element toElement(Document doc, Element eSecurity)
			throws SOAPException {
		// The header is stored for encrypt, which searches it when a part is not found in the
		// document.
		mSecurity = eSecurity;

		return toElement(doc);
	}

	/**
	 * 产生标准的符合W3C XML Encryption格式的DOM元素
	 * 
	 * @param doc
	 *            DOM XML文档对象
	 * 
	 * @return 产生的内容对象的DOM Element对象
	 * @throw SOAPException 操作失败
	 */
	public Element toElement(Document doc) throws SOAPException {
		// 首先产生一个符合W3C XML Encryption标准规范的EncryptedKey元素

		if (null == kEncDataKey) {
			// A key is generated only once; later calls reuse it, so repeated toElement calls wrap
			// the same data key.
			kEncDataKey = createEncDataKey(sEncDataAlg);
		}
		if (bEncKey) {
			// localName is updated with the chosen form so that it matches the element returned.
			localName = "EncryptedKey";

			XEncryptedKey xEncKey = new XEncryptedKey();
			xEncKey.setEncryptionMethod(sEncKeyAlg);
			if (null != sKeyName) {
				xEncKey.addKeyName(sKeyName);
			}

			xEncKey.setCipherData(new XCipherData());
			xEncKey.setCipherValue("");
			// The empty ReferenceList is where encrypt later appends one DataReference per part.
			xEncKey.setReferenceList(new XReferenceList());
			element = xEncKey.toElement(doc);
			try {
				EncryptedKey oEncKey = new EncryptedKey();
				oEncKey.setEncKey(element);
				// The data key is wrapped with kEncKeyKey, using the method sEncKeyAlg set on the
				// element.
				oEncKey.encrypt(kEncDataKey, kEncKeyKey);

			} catch (Exception ex) {
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,
						"对数据加密密钥进行加密时错误", ex);
			}
		} else {
			localName = "ReferenceList";

			XReferenceList xRefList = new XReferenceList();
			element = xRefList.toElement(doc);
			// The xenc prefix is declared on the bare ReferenceList so that the xenc-prefixed
			// DataReference elements that encrypt adds have a declared prefix when serialized.
			element.setAttribute(Constants.NS_PRE_XMLNS + ':'
					+ "xenc", "http://www.w3.org/2001/04/xmlenc#");
		}

		return element;
	}
}
