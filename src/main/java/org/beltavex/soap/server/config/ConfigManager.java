/*
 * Loads an XML server configuration into one shared ConfigManager and can write the same settings
 * back to the file. getInstance creates the instance on first use, and the constructor takes the
 * file path from the system property org.beltavex.soap.server.engine.configfile or falls back to
 * conf/SoapEngine.config. load() walks the direct children of the root Configuration element in
 * document order and hands each known tag to an init method. Those methods validate values and
 * fill scalar fields, type-to-class-name maps, device maps, keys, certificates and the user and
 * RBAC managers. save() rebuilds a DOM from the same fields through the makeElement methods and
 * overwrites the file, so it writes only what load or the setters have put into those fields.
 */
package org.beltavex.soap.server.config;

import java.io.File;
import java.io.FileWriter;
import java.security.Key;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.soap.server.secmanager.RBACManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * ConfigManager读取服务器配置文件并以单例方式提供配置信息。
 */
public class ConfigManager {
	//XML结构的元素名称和属性名称的常量
	public static final String ATTR_NAME_CLASSNAME = "ClassName";

	/**
	 * The value of this attribute becomes the map key for factory and device entries, so two
	 * entries sharing a Type keep only the one read last; a missing attribute reads as the empty
	 * string under DOM getAttribute.
	 */
	public static final String ATTR_NAME_TYPE = "Type";

	public static final String TAG_NAME_AUTHENALIAS = "AuthenAlias";

	public static final String TAG_NAME_AUTHENKEY = "AuthenKey";

	public static final String TAG_NAME_AUTHENPASSWORD = "AuthenPassword";

	public static final String TAG_NAME_CONFIGURATION = "Configuration";

	public static final String TAG_NAME_CREDDEVICE = "CredDevice";

	public static final String TAG_NAME_CREDMANAGER = "CredManager";

	public static final String TAG_NAME_CREDTYPE = "CredType";

	public static final String TAG_NAME_DEPLOYER = "Deployer";

	public static final String TAG_NAME_DEPLOYERUPDATEINTERVAL = "DeployerUpdateInterval";

	public static final String TAG_NAME_DEPLOYSPACE = "DeploySpace";

	public static final String TAG_NAME_DESCRIPTION = "Description";

	public static final String TAG_NAME_DEVICECONFIG = "DeviceConfig";

	public static final String TAG_NAME_DEVICENAME = "DeviceName";

	public static final String TAG_NAME_DRIVER = "Driver";

	public static final String TAG_NAME_ENGINE = "Engine";

	public static final String TAG_NAME_EXCEPTIONHANDLER = "ExceptionHandler";

	public static final String TAG_NAME_EXCEPTIONHANDLERFACTORY = "ExceptionHandlerFactory";

	public static final String TAG_NAME_FILENAME = "FileName";

	public static final String TAG_NAME_HANDLER = "Handler";

	public static final String TAG_NAME_HANDLERFACTORY = "HandlerFactory";

	public static final String TAG_NAME_KEYINFO = "KeyInfo";

	public static final String TAG_NAME_KEYSTOREFILE = "KeyStoreFile";

	public static final String TAG_NAME_KEYSTOREPASSWORD = "KeyStorePassWord";

	public static final String TAG_NAME_MAXPROCESSORS = "MaxProcessors";

	public static final String TAG_NAME_NAME = "Name";

	public static final String TAG_NAME_PASSWORD = "Password";

	public static final String TAG_NAME_PROVIDER = "Provider";

	public static final String TAG_NAME_PROVIDERFACTORY = "ProviderFactory";

	public static final String TAG_NAME_RBAC = "RBAC";

	public static final String TAG_NAME_RBACDEVICE = "RBACDevice";

	public static final String TAG_NAME_RBACFACTORY = "RBACFactory";

	public static final String TAG_NAME_RBACMANAGER = "RBACManager";

	public static final String TAG_NAME_SIGNALIAS = "SignAlias";

	public static final String TAG_NAME_SIGNKEY = "SignKey";

	public static final String TAG_NAME_SIGNPASSWORD = "SignPassword";

	public static final String TAG_NAME_SUPPORTEDCREDTYPES = "SupportedCredTypes";

	public static final String TAG_NAME_TRANSPORT = "Transport";

	public static final String TAG_NAME_TRANSPORTFACTORY = "TransportFactory";

	public static final String TAG_NAME_URL = "URL";

	public static final String TAG_NAME_USERDEVICE = "UserDevice";

	public static final String TAG_NAME_USERMANAGER = "UserManager";

	public static final String TAG_NAME_USERNAME = "Username";

	/**
	 * Tag of the working-path element under Deployer; the same constant is used for reading in
	 * initDeployerElement and for writing in makeElementDeployer, so the file must spell the tag
	 * exactly as this string does.
	 */
	public static final String TAG_NAME_WORKSAPCE="WorkSpace";

	/**
	 * Used only by initKeyInfoElement to report whether the authentication and signing keys were
	 * found.
	 */
	private static Log log=LogFactory.getLog(ConfigManager.class.getName());

	/**
	 * Stays null until a KeyInfo section with an AuthenKey is loaded, then holds the certificate
	 * CredManager returns for the authentication alias.
	 */
	private Certificate authenCert;
	
	private Key authenPrivateKey;
	
	// 配置文件名称。
	private String configFileName;
	
	// CredManager的设备。
	private HashMap credDevices;

	private CredManager credManager;
	
	/**
	 * The raw alias and password text from AuthenKey are kept so makeElementKeyInfo can write them
	 * back; a null alias makes save() omit AuthenKey.
	 */
	private String gAuthenAlias;
	
	private String gAuthenPassword;
	
	// 部署器更新间隔。
	private long gDeployerUpdateInterval;

	// 引擎描述。
	private String gEngineDescription;
	
	// 引擎名称。
	private String gEngineName;
	
	// ExceptionHandlerFactory。
	private HashMap gExceptionHandlerFactory;

	// HandlerFactory。
	private HashMap gHandlerFactory;
	
	// 最大处理器数。
	private int gMaxProcessors;
	
	// ProviderFactory。
	private HashMap gProviderFactory;
	
	// RBAC的工产。
	private HashMap gRBACFactory;

	/**
	 * Same role as gAuthenAlias for the SignKey section; a null value makes save() omit SignKey.
	 */
	private String gSignAlias;
	
	private String gSignPassword;
	
	//部署服务组件的路径
	private String gDeployPath;
	
	//工作路径
	private String gWorkingPath;
	
	/**
	 * Single shared instance, created lazily by getInstance and dropped by clear().
	 */
	private static ConfigManager mConfigManager = null;
	
	private Key signPrivateKey;
	
	/**
	 * Set to the signing alias when SignKey is loaded, so it names the key entry the signing key
	 * came from.
	 */
	private String signPrivateKeyName;
	
	private Certificate signCert;
	
	// TransportFactory。
	private HashMap gTransportFactory;

	// RBACManager的设备。
	private HashMap rbacDevices;

	/**
	 * Built only by initRBACManagerElement or the package-private setter; stays null when the file
	 * has no RBACManager section.
	 */
	private RBACManager rbacManager;
	
	// UserManager的设备。
	private HashMap userDevices;
	
	/**
	 * Built only by initUserManagerElement or the package-private setter; stays null when the file
	 * has no UserManager section.
	 */
	private UserManager userManager;
	
	// 构造方法。 由配置文件名称来启动配置管理器。
	private ConfigManager() {
		// Scalars start null or zero and stay so until load() or a setter fills them;
		// getDeployPath or getWorkingPath called before that fails on the null path.
		gEngineDescription = null;
		gEngineName = null;
		gMaxProcessors = 0;
		gAuthenAlias = null;
		gAuthenPassword = null;
		gSignAlias = null;
		gSignPassword = null;
		gDeployPath = null;
		gWorkingPath=null;
		gDeployerUpdateInterval = 0L;
		authenPrivateKey = null;
		authenCert = null;
		signPrivateKey = null;
		signPrivateKeyName = null;
		signCert = null;
		// The maps are created here so the init methods can put into them without null checks, and
		// so save() writes empty factory sections instead of skipping them.
		gTransportFactory = new HashMap();
		gProviderFactory = new HashMap();
		gHandlerFactory = new HashMap();

		gRBACFactory = new HashMap();
		gExceptionHandlerFactory = new HashMap();

		configFileName = null;
		// A LinkedHashMap keeps CredDevice entries in load order; the user and RBAC device maps
		// below are plain HashMaps with no order guarantee.
		credDevices = new LinkedHashMap();
		userDevices = new HashMap();
		rbacDevices = new HashMap();
		// A system property overrides the default path; System.getProperty returns null when it is
		// unset, which triggers the fallback below.
		configFileName = System.getProperty("org.beltavex.soap.server.engine.configfile");
		//如果没有指定配置文件的名称，则采用默认的名称
		if (null == configFileName) {
			// A relative default is resolved against the process working directory, and the path
			// getters climb two directory levels from it to find the engine root.
			configFileName = "conf/SoapEngine.config";
		}
		new File(configFileName);
	}

	/**
	 * Only the static reference is dropped; the next getInstance builds a fresh, unloaded instance
	 * while callers holding the old object keep using it with its loaded state.
	 */
	public void clear() {
		ConfigManager.mConfigManager = null;
	}
	
	// 获取SOAP服务器的认证证书。
	public Certificate getAuthenCert() {
		return authenCert;
	}
	
	// 获取SOAP服务器的认证私钥。
	public Key getAuthenPrivateKey() {
		return authenPrivateKey;
	}
	
	// 获取配置文件名称。
	public String getConfigFileName() {
		return configFileName;
	}
	
	// 获取接口类CredManager的实例。
	public CredManager getCredManager() {//每次构造一个新的CredManager
		// A new CredManager is built from the configuration file name on every call, so
		// initKeyInfoElement creates two for each key section it reads and no instance is shared
		// between callers.
		CredManager credManager = new CredManager(getConfigFileName());	
		return credManager;
	}

	// 获取服务器部署路径。
	public String getDeployPath() {
		// Needs gDeployPath set first, since a null path makes the File constructor throw
		// NullPointerException; an absolute path is returned unchanged.
		File pathFile=new File(gDeployPath);
		if(!pathFile.isAbsolute()){
			//configFileName=SOAPENGINEROOTPATH\conf\**.config
			//gDeployPath=DeployComponents
			File engineRoot=	new File(configFileName).getParentFile().getParentFile();
			File deployPath=new File(engineRoot,gDeployPath);
			return deployPath.getAbsolutePath();
		}else{
			return gDeployPath;
		}
	}
	
	// 获取部署器更新间隔。
	public long getDeployerUpdateInterval() {
		return gDeployerUpdateInterval;
	}
	
	// 获取引擎描述。
	public String getEngineDescription() {
		return gEngineDescription;
	}
	
	// 获取引擎名称。
	public String getEngineName() {
		return gEngineName;
	}
	
	// 获取 ExceptionHandlerFactory。
	public HashMap getExceptionHandlerFactory() {
		return gExceptionHandlerFactory;
	}
	
	// 获取HandlerFactory。
	public HashMap getHandlerFactory() {
		return gHandlerFactory;
	}
	
	// 获取接口类ConfigManager的实例。
	public static ConfigManager getInstance() {
		if (null == ConfigManager.mConfigManager) {
			ConfigManager.mConfigManager = new ConfigManager();
		}
		return ConfigManager.mConfigManager;
	}
	
	// 获取最大处理器数。
	public int getMaxProcessors() {
		return gMaxProcessors;
	}
	
	// 获取ProviderFactory。
	public HashMap getProviderFactory() {
		return gProviderFactory;
	}

	// 获取RBACFactory。
	public HashMap getRBACFactory() {
		return gRBACFactory;
	}
	
	// 获取接口类RBACManager的实例。
	public RBACManager getRBACManager() {
		return rbacManager;
	}
	
	public Certificate getSignCert() {
		return signCert;
	}
	
	public Key getSignPrivateKey() {
		return signPrivateKey;
	}
	
	// 获取签名私钥的名称。
	public String getSignPrivateKeyName() {
		return signPrivateKeyName;
	}
	
	// 获取TransportFactory。
	public HashMap getTransportFactory() {
		return gTransportFactory;
	}
	
	// 获取接口类UserManager的实例。
	public UserManager getUserManager() {
		return userManager;
	}

	public String getWorkingPath() {
		// Resolves the WorkSpace value by the same rule as getDeployPath, against the config
		// file's grandparent directory, and likewise fails on a null gWorkingPath.
		File pathFile=new File(gWorkingPath);
		if(!pathFile.isAbsolute()){
			//configFileName=SOAPENGINEROOTPATH\conf\**.config
			//gWorkingPath=WorkingComponents
			File engineRoot=	new File(configFileName).getParentFile().getParentFile();
			File deployPath=new File(engineRoot,gWorkingPath);
			return deployPath.getAbsolutePath();
		}else{
			return gWorkingPath;
		}
	}
	// 初始化Cred Manager元素。
	private void initCredManagerElement(Element e) throws MissingResourceException, ConfigException {
		// 初始化Cred Device元素。
		// 对指定元素下的元素进行解析
		NodeList nodeList = e.getElementsByTagName(ConfigManager.TAG_NAME_CREDDEVICE);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element eCredDevice = (Element) nodeList.item(i);
			// 读取类型属性并生成Cred Device
			String type = eCredDevice.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String className = eCredDevice.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			CredDevice credDevice = new CredDevice();
			// The device is stored before its children are read, so an exception below leaves a
			// partly filled entry in the map. A repeated Type replaces the earlier device but, in
			// a LinkedHashMap, keeps the position of the first one.
			credDevices.put(type, credDevice);
			credDevice.setType(type);
			credDevice.setClassName(className);
			String nodeValue;
//			CredDevice
			Node childNode=null;
			nodeValue=null;
			// Only direct children are examined; isValidElement skips whitespace text and
			// comments, and unknown child tags are ignored.
			int childNodesLength = eCredDevice.getChildNodes().getLength();
			for (int j = 0; j < childNodesLength; j++) {
				childNode = eCredDevice.getChildNodes().item(j);
				if (isValidElement(childNode,ConfigManager.TAG_NAME_DEVICENAME)) {
					nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
					// A null text value counts as missing and aborts the whole load with
					// ERR_CONF_nullConfigElement naming the tag; the same rule applies to every
					// required value in this method.
					if (null == nodeValue) {
						throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_DEVICENAME));
					} else {
						credDevice.setDeviceName(nodeValue);
					}
//    			DeviceConfig
				} else if (isValidElement(childNode,ConfigManager.TAG_NAME_DEVICECONFIG)) {
					Element eDeviceConfig = (Element) childNode;
					int childlength=eDeviceConfig.getChildNodes().getLength();
					// KeyStoreFile and KeyStorePassWord are looked for only among the direct
					// children of DeviceConfig; either may be absent, leaving that device value
					// unset.
					for(int m=0;m<childlength;m++){
						Node DeviceConfigchild=eDeviceConfig.getChildNodes().item(m);
//						  KeyStoreFile
						if (isValidElement(DeviceConfigchild,ConfigManager.TAG_NAME_KEYSTOREFILE)) {
							nodeValue = XMLUtils.getTextValueOfElement((Element) DeviceConfigchild);
							if (null == nodeValue) {
								throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_KEYSTOREFILE));
							} else { 
								credDevice.setKeyStoreFile(nodeValue);
							}
//							    KeyStorePassWord
						} else if (isValidElement(DeviceConfigchild,ConfigManager.TAG_NAME_KEYSTOREPASSWORD)) {
							nodeValue = XMLUtils.getTextValueOfElement((Element) DeviceConfigchild);
							if (null == nodeValue) {
								throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_KEYSTOREPASSWORD));
							} else {
								credDevice.setKeyStorePassWord(nodeValue);
							}
						} 
					}
//				SupportedCredTypes下面有多个CredType元素
				}
				// A plain if rather than else-if; it cannot match a node already matched above
				// because the tag names differ.
				if (isValidElement(childNode,ConfigManager.TAG_NAME_SUPPORTEDCREDTYPES)) {
					Vector strCredTypes = new  Vector();
					// Each child element is checked by name, so children other than CredType are
					// skipped, and the types are kept in file order.
					Vector credTypes = XMLUtils.getAllChildElements(childNode);
					for (int k = 0; k < credTypes.size(); k++) {
						Element eCredType = (Element)credTypes.elementAt(k);
						if (isValidElement(eCredType,ConfigManager.TAG_NAME_CREDTYPE)) {
							nodeValue = XMLUtils.getTextValueOfElement(eCredType);
							if (null == nodeValue) {
								throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_CREDTYPE));
							} else {
								strCredTypes.addElement(nodeValue);
							}
						} 
					}
					// A new Vector is passed each time, so if a device has several
					// SupportedCredTypes elements the last one wins.
					credDevice.setCredTypes(strCredTypes);
				} 
			}
		}
	}

	// 初始化部署器元素。
	private void initDeployerElement(Element e) throws ConfigException {
		Node childNode=null;
		String nodeValue=null;
		// Missing children leave earlier values in place, so a Deployer without DeploySpace keeps
		// whatever gDeployPath held, null on a first load.
		int childNodesLength = e.getChildNodes().getLength();
		for (int i = 0; i < childNodesLength; i++) {
			childNode = e.getChildNodes().item(i);
			if (isValidElement(childNode,ConfigManager.TAG_NAME_DEPLOYERUPDATEINTERVAL)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				if (null == nodeValue) {
					throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_DEPLOYERUPDATEINTERVAL));
				}
				try {
					// The interval must parse as a long above zero: 30000 is stored, 0 or -5 gives
					// ERR_CONF_badConfigFormat, and 30s raises NumberFormatException, rewrapped
					// with the same message. The ConfigException thrown inside the try is not
					// caught by the NumberFormatException handler and passes straight out.
					long lngTemp = Long.parseLong(nodeValue);
					if (0L >= lngTemp) {
						throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_DEPLOYERUPDATEINTERVAL));
					} else {
						setDeployerUpdateInterval(lngTemp);
					}
				} catch (NumberFormatException ex) {
					throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_DEPLOYERUPDATEINTERVAL), ex);
				}
			} else if (isValidElement(childNode,ConfigManager.TAG_NAME_DEPLOYSPACE)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				if (null == nodeValue) {
					throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_DEPLOYSPACE));
				} else {
					// setDeployPath also rejects the empty string, so text that comes back as an
					// empty string fails there rather than at the null check above.
					setDeployPath(nodeValue);
				}
			} else if (isValidElement(childNode,ConfigManager.TAG_NAME_WORKSAPCE)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				if (null == nodeValue) {
					throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_WORKSAPCE));
				} else {
					setWorkingPath(nodeValue);
				}
			} 
		}
	}

	// 初始化引擎元素。
	private void initEngineElement(Element e) throws ConfigException {
		Node childNode=null;
		String nodeValue=null;
		int childNodesLength = e.getChildNodes().getLength();
		for (int i = 0; i < childNodesLength; i++) {
			childNode = e.getChildNodes().item(i);
			// Name is required; a null value fails here and an empty one fails in setEngineName.
			if (isValidElement(childNode,ConfigManager.TAG_NAME_NAME)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				if (null == nodeValue) {
					throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_NAME));
				} else {
					setEngineName(nodeValue);
				}
			} else if (isValidElement(childNode,ConfigManager.TAG_NAME_DESCRIPTION)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				// Description may have no text: a null value is stored as the empty string instead
				// of failing the load.
				setEngineDescription(null != nodeValue ? nodeValue : "");
			} else if (isValidElement(childNode,ConfigManager.TAG_NAME_MAXPROCESSORS)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				if (null == nodeValue) {
					throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement", ConfigManager.TAG_NAME_MAXPROCESSORS));
				}
				try {
					// MaxProcessors follows the same rule as the update interval: 8 is accepted, 0
					// or a negative number is refused, and 8.5 fails parsing and is rewrapped as
					// ERR_CONF_badConfigFormat.
					int intTemp = Integer.parseInt(nodeValue);
					if (0 >= intTemp) {
						throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_MAXPROCESSORS));
					} else {
						setMaxProcessors(intTemp);
					}
				} catch (NumberFormatException ex) {
					throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_MAXPROCESSORS), ex);
				}
			}
		}
	}

	// 初始化异常处理器的工产。
	private void initExceptionHandlerFactoryElement(Element e) {
		NodeList nodeList;
		// Every ExceptionHandler at any depth becomes a Type to ClassName entry with no
		// validation; both attributes read as empty strings when missing.
		nodeList = e.getElementsByTagName(ConfigManager.TAG_NAME_EXCEPTIONHANDLER);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element childElement = (Element) nodeList.item(i);
			String type = childElement.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String className = childElement.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			gExceptionHandlerFactory.put(type, className);
		}
	}

	// 初始化处理器工产。
	private void initHandlerFactoryElement(Element e) {
		NodeList nodeList;
		// Same Type-to-ClassName mapping as the other factory sections, here for Handler elements
		// at any depth.
		nodeList = e.getElementsByTagName(ConfigManager.TAG_NAME_HANDLER);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element childElement = (Element) nodeList.item(i);
			String type = childElement.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String className = childElement.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			gHandlerFactory.put(type, className);
		}
	}

	// 初始化安全信息元素。
	private void initKeyInfoElement(Element e) throws ConfigException {
		String sAuthenAlias = null;
		String sAuthenPassword = null;
		String sSignAlias = null;
		String sSignPassword = null;
		if (e != null) {
			// item(0) takes the first AuthenKey anywhere under KeyInfo and returns null when there
			// is none, which selects the else branch.
			Element elmAuthenKey = (Element) (e.getElementsByTagName(ConfigManager.TAG_NAME_AUTHENKEY).item(0));
			if (elmAuthenKey != null) {
				Element elmAuthenAlias = (Element) (elmAuthenKey.getElementsByTagName(ConfigManager.TAG_NAME_AUTHENALIAS).item(0));
				// If AuthenKey has no AuthenAlias child, item(0) is null and getFirstChild throws
				// NullPointerException; an empty AuthenAlias has no first child and leaves the
				// alias null. A first child that is not Text, such as a comment, fails the cast.
				Text txtAuthenAlias = (Text) (elmAuthenKey.getElementsByTagName(ConfigManager.TAG_NAME_AUTHENALIAS).item(0).getFirstChild());
				if (txtAuthenAlias != null) {
					sAuthenAlias = txtAuthenAlias.getNodeValue();
				}
				Element elmAuthenPassword = (Element) (elmAuthenKey.getElementsByTagName(ConfigManager.TAG_NAME_AUTHENPASSWORD).item(0));
				Text txtAuthenPassword = (Text) (elmAuthenKey.getElementsByTagName(ConfigManager.TAG_NAME_AUTHENPASSWORD).item(0).getFirstChild());
				if (txtAuthenPassword != null) {
					sAuthenPassword = txtAuthenPassword.getNodeValue();
				}
				// The raw strings are stored before the key lookup, so they stay set even if
				// CredManager then throws out of load().
				gAuthenAlias = sAuthenAlias;
				gAuthenPassword = sAuthenPassword;
				CredManager credManager = getCredManager();
				Key prikey = credManager.getPrivateKey(sAuthenAlias, sAuthenPassword);//对异常无处理
				Certificate cert = getCredManager().getX509Cert(sAuthenAlias);
				// The private key and certificate are set only after both lookups return.
				setAuthenPrivateKey(prikey);
				setAuthenCert(cert);
				log.info(Message.getMessage("successautheninfo"));
			} else {
				// A missing AuthenKey is not an error; it is only logged, and the authentication
				// key, certificate and alias keep their earlier values.
				log.info(Message.getMessage("failautheninfo"));
			}

			Element elmSignKey = (Element) (e.getElementsByTagName(ConfigManager.TAG_NAME_SIGNKEY).item(0));
			if (elmSignKey != null) {
				Element elmSignAlias = (Element) (elmSignKey.getElementsByTagName(ConfigManager.TAG_NAME_SIGNALIAS).item(0));
				// Same reading rules as for AuthenAlias: a missing SignAlias element throws, an
				// empty one leaves the alias null.
				Text txtSignAlias = (Text) (elmSignKey.getElementsByTagName(ConfigManager.TAG_NAME_SIGNALIAS).item(0).getFirstChild());
				if (txtSignAlias != null) {
					sSignAlias = txtSignAlias.getNodeValue();
				}
				Element elmSignPassword = (Element) (elmSignKey.getElementsByTagName(ConfigManager.TAG_NAME_SIGNPASSWORD).item(0));
				Text txtSignPassword = (Text) (elmSignKey.getElementsByTagName(ConfigManager.TAG_NAME_SIGNPASSWORD).item(0).getFirstChild());
				if (txtSignPassword != null) {
					sSignPassword = txtSignPassword.getNodeValue();
				}
				gSignAlias = sSignAlias;
				gSignPassword = sSignPassword;
				Key prikey = getCredManager().getPrivateKey(sSignAlias, sSignPassword);//对异常无处理
				Certificate cert = getCredManager().getX509Cert(sSignAlias);
				setSignPrivateKey(prikey);
				// The alias doubles as the signing key's name returned by getSignPrivateKeyName.
				setSignPrivateKeyName(sSignAlias);
				setSignCert(cert);
				log.info(Message.getMessage("successsigninfo"));
			} else {
				log.info(Message.getMessage("failsigninfo"));
			}
		}
	}

	// 初始化提供者的工产。
	private void initProviderFactoryElement(Element e) {
		NodeList nodeList;
		// Every Provider at any depth becomes a Type to ClassName entry; a repeated Type keeps the
		// last class name.
		nodeList = e.getElementsByTagName(ConfigManager.TAG_NAME_PROVIDER);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element childElement = (Element) nodeList.item(i);
			String type = childElement.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String className = childElement.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			gProviderFactory.put(type, className);
		}
	}

	// 初始化 RBAC的工产。
	private void initRBACFactoryElement(Element e) {
		NodeList nodeList;
		// Every RBAC element at any depth becomes a Type to ClassName entry; a repeated Type keeps
		// the last class name.
		nodeList = e.getElementsByTagName(ConfigManager.TAG_NAME_RBAC);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element childElement = (Element) nodeList.item(i);
			String type = childElement.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String className = childElement.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			gRBACFactory.put(type, className);
		}
	}

	// 初始化接口类RBACManager元素。
	private void initRBACManagerElement(Element e) throws ConfigException {
		// Every failure inside, including the ConfigException for an unknown type and
		// NullPointerExceptions from missing elements, is replaced by one generic ConfigException
		// without the cause attached.
		try {
			// Only the first RBACDevice anywhere below is used; if there is none, the null element
			// fails at getAttribute and ends in the generic exception.
			Element elmRBACDevice = (Element) (e.getElementsByTagName(ConfigManager.TAG_NAME_RBACDEVICE).item(0));
			String sType = elmRBACDevice.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String sClassName = elmRBACDevice.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			RBACDevice rbacDevice = new RBACDevice();
			rbacDevice.setType(sType);
			rbacDevice.setClassName(sClassName);
			// The device is registered before the type check, so an unrecognised Type still enters
			// rbacDevices even though load() then fails.
			rbacDevices.put(sType, rbacDevice);
			// Type is matched ignoring case, so database and xml also select a branch; any other
			// value is refused.
			if (sType.equalsIgnoreCase("Database")) {
				String sDatabaseURL = "";
				String sDatabaseUser = "";
				String sDatabasePass = "";
				String sDatabaseDriver = "";
				// Driver, URL, Username and Password must each exist below the device or the
				// chained getFirstChild throws; an element with no text keeps the empty-string
				// default.
				Text txtDriver = (Text) (elmRBACDevice.getElementsByTagName(ConfigManager.TAG_NAME_DRIVER).item(0)).getFirstChild();
				if (txtDriver != null) {
					sDatabaseDriver = txtDriver.getNodeValue();
				}
				Text txtURL = (Text) (elmRBACDevice.getElementsByTagName(ConfigManager.TAG_NAME_URL).item(0)).getFirstChild();
				if (txtURL != null) {
					sDatabaseURL = txtURL.getNodeValue();
				}
				Text txtUsername = (Text) (elmRBACDevice.getElementsByTagName(ConfigManager.TAG_NAME_USERNAME).item(0)).getFirstChild();
				if (txtUsername != null) {
					sDatabaseUser = txtUsername.getNodeValue();
				}
				Text txtPassword = (Text) (elmRBACDevice.getElementsByTagName(ConfigManager.TAG_NAME_PASSWORD).item(0)).getFirstChild();
				if (txtPassword != null) {
					sDatabasePass = txtPassword.getNodeValue();
				}
				rbacDevice.setDriver(sDatabaseDriver);
				rbacDevice.setURL(sDatabaseURL);
				rbacDevice.setUsername(sDatabaseUser);
				rbacDevice.setPassword(sDatabasePass);
				rbacManager = new RBACManager(sDatabaseDriver, sDatabaseURL, sDatabaseUser, sDatabasePass);
			} else if (sType.equalsIgnoreCase("XML")) {
				String fileName=null;
				Text txtFileName = (Text) (elmRBACDevice.getElementsByTagName(ConfigManager.TAG_NAME_FILENAME).item(0)).getFirstChild();
				if (txtFileName != null) {
					fileName = txtFileName.getNodeValue();
				}
				// The FileName is placed next to the config file by cutting after the last
				// separator, a forward slash winning when both occur. For conf/SoapEngine.config
				// the last slash is at index 4, so everything from index 5 is deleted and rbac.xml
				// gives conf/rbac.xml. With no separator indexWin is -1, the whole name is deleted
				// and only the FileName remains.
				int indexWin=configFileName.lastIndexOf('\\');
				int indexLin=configFileName.lastIndexOf('/');
				StringBuffer buffer=new StringBuffer(80);
				buffer.append(configFileName);
				if(0>indexLin){
					buffer.delete(indexWin+1, configFileName.length());
				}else {
					buffer.delete(indexLin+1, configFileName.length());
				}
				// An empty FileName element leaves fileName null, and StringBuffer appends a null
				// String as the four characters null.
				buffer.append(fileName);
				String filePath=buffer.toString();
				// Only the unresolved FileName is stored, so save() writes back the same relative
				// name.
				rbacDevice.setFileName(fileName);
				rbacManager = new RBACManager(filePath);
			} else {
				throw new ConfigException("Undefined rbac manager Type!");
			}
		} catch (Exception ex) {
			throw new ConfigException("Malformed rbac manager config file or it is not found!");
		}
	}

	// 初始化传输工产。
	private void initTransportFactoryElement(Element e) {
		NodeList nodeList;
		nodeList = e.getElementsByTagName(ConfigManager.TAG_NAME_TRANSPORT);
		// Every Transport at any depth becomes a Type to ClassName entry; a repeated Type keeps
		// the last class name.
		int nodeListLength = nodeList.getLength();
		for (int i = 0; i < nodeListLength; i++) {
			Element childElement = (Element) nodeList.item(i);
			String type = childElement.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String className = childElement.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			gTransportFactory.put(type, className);
		}
	}

	// 初始化接口类UserManager元素。
	private void initUserManagerElement(Element e) throws ConfigException {
		// Mirrors initRBACManagerElement: one UserDevice, registered before the type check, read
		// as Database or XML ignoring case, with any failure replaced by a generic ConfigException
		// without cause.
		try {
			Element elmUserDevice = (Element) (e.getElementsByTagName(ConfigManager.TAG_NAME_USERDEVICE).item(0));
			String sType = elmUserDevice.getAttribute(ConfigManager.ATTR_NAME_TYPE);
			String sClassName = elmUserDevice.getAttribute(ConfigManager.ATTR_NAME_CLASSNAME);
			UserDevice userDevice = new UserDevice();
			userDevice.setType(sType);
			userDevice.setClassName(sClassName);
			userDevices.put(sType, userDevice);
			if (sType.equalsIgnoreCase("Database")) {
				String sDatabaseURL = "";
				String sDatabaseUser = "";
				String sDatabasePass = "";
				String sDatabaseDriver = "";
				Text txtDriver = (Text) (elmUserDevice.getElementsByTagName(ConfigManager.TAG_NAME_DRIVER).item(0)).getFirstChild();
				if (txtDriver != null) {
					sDatabaseDriver = txtDriver.getNodeValue();
				}
				Text txtURL = (Text) (elmUserDevice.getElementsByTagName(ConfigManager.TAG_NAME_URL).item(0)).getFirstChild();
				if (txtURL != null) {
					sDatabaseURL = txtURL.getNodeValue();
				}
				Text txtUsername = (Text) (elmUserDevice.getElementsByTagName(ConfigManager.TAG_NAME_USERNAME).item(0)).getFirstChild();
				if (txtUsername != null) {
					sDatabaseUser = txtUsername.getNodeValue();
				}
				Text txtPassword = (Text) (elmUserDevice.getElementsByTagName(ConfigManager.TAG_NAME_PASSWORD).item(0)).getFirstChild();
				if (txtPassword != null) {
					sDatabasePass = txtPassword.getNodeValue();
				}
				userDevice.setDriver(sDatabaseDriver);
				userDevice.setURL(sDatabaseURL);
				userDevice.setUsername(sDatabaseUser);
				userDevice.setPassword(sDatabasePass);
				userManager = new UserManager(sDatabaseDriver, sDatabaseURL, sDatabaseUser, sDatabasePass);
			} else if (sType.equalsIgnoreCase("XML")) {
				String fileName=null;
				Text txtFileName = (Text) (elmUserDevice.getElementsByTagName(ConfigManager.TAG_NAME_FILENAME).item(0)).getFirstChild();
				if (txtFileName != null) {
					fileName = txtFileName.getNodeValue();
				}
				int indexWin=configFileName.lastIndexOf('\\');
				int indexLin=configFileName.lastIndexOf('/');
				StringBuffer buffer=new StringBuffer(80);
				buffer.append(configFileName);
				if(0>indexLin){
					buffer.delete(indexWin+1, configFileName.length());
				}else{
					buffer.delete(indexLin+1, configFileName.length());
				}
				buffer.append(fileName);
				String filePath=buffer.toString();
				userDevice.setFileName(fileName);
				userManager = new UserManager(filePath);
			} else {
				throw new ConfigException("Undefined user manager Type!");
			}
		} catch (Exception ex) {
			throw new ConfigException("Malformed user manager config file or it is not found!");
		}
	}

	/**
	 * True only for an element node whose name equals tagName exactly, case included; whitespace
	 * text, comments and other node types give false, which is how the parsing loops skip them.
	 */
	private static boolean isValidElement(Node node, String tagName) {
		boolean result = true;
		if (null == node) {
			result = false;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			result = false;
		} else if (!node.getNodeName().equals(tagName)) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 加载配置信息。加载可能失败，需做一些检查。
	 * 
	 * @throws ConfigException
	 */
	public void load() throws ConfigException {
		//配置文件下面所有的元素
		Node childNode=null;
		int childNodeLength=0;
		//获取Configuration元素
		Element eConfiguration = XMLUtils.getElementFromFile(configFileName);
		if (null == eConfiguration) {
			throw new ConfigException(Message.getMessage("ERR_CONF_File", configFileName));
		}
		// The root must be named Configuration; anything else stops the load before any field
		// changes.
		if (!isValidElement(eConfiguration, TAG_NAME_CONFIGURATION)) {
			throw new ConfigException(Message.getMessage("ERR_CONF_wrongConfiguration", TAG_NAME_CONFIGURATION));
		} 
		// Sections are dispatched in document order and each init method may throw, so a failure
		// leaves earlier sections applied and later ones unread. Nothing is cleared first, so a
		// second load() adds to the maps and keeps values for sections the file no longer has;
		// unknown tags are ignored.
		childNodeLength=eConfiguration.getChildNodes().getLength();
		for (int i = 0; i < childNodeLength; i++) {
			childNode = eConfiguration.getChildNodes().item(i);
		    if(isValidElement(childNode, ConfigManager.TAG_NAME_ENGINE)){
		    	initEngineElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_DEPLOYER)){
		    	initDeployerElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_TRANSPORTFACTORY)){
		    	initTransportFactoryElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_PROVIDERFACTORY)){
		    	initProviderFactoryElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_RBACFACTORY)){
		    	initRBACFactoryElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_HANDLERFACTORY)){
		    	initHandlerFactoryElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_EXCEPTIONHANDLERFACTORY)){
		    	initExceptionHandlerFactoryElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_CREDMANAGER)){
		    	initCredManagerElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_USERMANAGER)){
		    	initUserManagerElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_RBACMANAGER)){
		    	initRBACManagerElement((Element)childNode);
		    }else if(isValidElement(childNode, ConfigManager.TAG_NAME_KEYINFO)){
		    	initKeyInfoElement((Element)childNode);
		    }
		}
	}
	
	private Element makeElementConfiguration(Document doc) {
		// Sections are written in this fixed order whatever order the loaded file had; Engine,
		// Deployer, CredManager and KeyInfo are always present, even when empty.
		Element result = doc.createElement(ConfigManager.TAG_NAME_CONFIGURATION);
		//添加孩子节点
		result.appendChild(makeElementEngine(doc));
		result.appendChild(makeElementDeployer(doc));
		// The factory setters accept any map, including null, and a null map makes its section
		// disappear from the saved file.
		if(null!=gTransportFactory){
			result.appendChild(makeElementTransportFactory(doc));
		}
		if(null!=gProviderFactory){
			result.appendChild(makeElementProviderFactory(doc));
		}
		if(null!=gRBACFactory){
			result.appendChild(makeElementRBACFactory(doc));
		}
		if(null!=gHandlerFactory){
			result.appendChild(makeElementHandlerFactory(doc));
		}
		if(null!=gExceptionHandlerFactory){
			result.appendChild(makeElementExceptionHandlerFactory(doc));
		}
		if(null!=credDevices){
		result.appendChild(makeElementCredManager(doc));
		}
		// load() refuses a UserManager or RBACManager without a device, so an empty one is left out.
		if(!userDevices.isEmpty()){
			result.appendChild(makeElementUserManager(doc));
		}
		if(!rbacDevices.isEmpty()){
		result.appendChild(makeElementRBACManager(doc));
		}
		result.appendChild(makeElementKeyInfo(doc));
		return result;
	}
	private Element makeElementCredManager(Document doc) {
		Element eCredManager = doc.createElement(ConfigManager.TAG_NAME_CREDMANAGER);
		
		// Devices are written in the order they were loaded, so the lookup order survives a save.
		for (Iterator it = credDevices.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Element eCredDevice = doc.createElement(ConfigManager.TAG_NAME_CREDDEVICE);
			CredDevice credDevice = (CredDevice) entry.getValue();
			eCredDevice.setAttribute(ConfigManager.ATTR_NAME_TYPE, credDevice.getType());
			eCredDevice.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, credDevice.getClassName());			
			
			Element eDeviceName = doc.createElement(ConfigManager.TAG_NAME_DEVICENAME);
			// Each device writes DeviceName, DeviceConfig and SupportedCredTypes even if the
			// loaded file omitted them.
			eDeviceName.appendChild(doc.createTextNode(credDevice.getDeviceName()));
			eCredDevice.appendChild(eDeviceName);			
			
			Element eDeviceConfig=doc.createElement(ConfigManager.TAG_NAME_DEVICECONFIG);
			Element eKeyStoreFile=doc.createElement(ConfigManager.TAG_NAME_KEYSTOREFILE);
			eKeyStoreFile.appendChild(doc.createTextNode(credDevice.getKeyStoreFile()));
			eDeviceConfig.appendChild(eKeyStoreFile);
			Element eKeyStorePassWord=doc.createElement(ConfigManager.TAG_NAME_KEYSTOREPASSWORD);
			eKeyStorePassWord.appendChild(doc.createTextNode(credDevice.getKeyStorePassWord()));
			// The password element is built in every case but attached only when the stored
			// password is not the empty string; a null password is still attached.
			if (!"".equals(credDevice.getKeyStorePassWord())) {
				eDeviceConfig.appendChild(eKeyStorePassWord);
			}
			
			eCredDevice.appendChild(eDeviceConfig);
			
			// SupportedCredTypes is written even with no types, and the types keep the Vector's
			// order.
			Element eSupportedCredTypes = doc.createElement(ConfigManager.TAG_NAME_SUPPORTEDCREDTYPES);
			Vector strCredTypes = credDevice.getCredTypes();
			Element eCredType=null;
			for(int i=0;i<strCredTypes.size();i++){
				eCredType = doc.createElement(ConfigManager.TAG_NAME_CREDTYPE);
				eCredType.appendChild(doc.createTextNode((String) strCredTypes.elementAt(i)));
				eSupportedCredTypes.appendChild(eCredType);
			}
			eCredDevice.appendChild(eSupportedCredTypes);
			eCredManager.appendChild(eCredDevice);
		}		
		return eCredManager;
	}
	private Element makeElementDeployer(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_DEPLOYER);
		//添加孩子
		//<DeployerUpdateInterval>
		Element childElement = doc.createElement(ConfigManager.TAG_NAME_DEPLOYERUPDATEINTERVAL);		
		// The interval is written as a plain decimal that initDeployerElement parses back with
		// Long.parseLong.
		childElement.appendChild(doc.createTextNode(Long.toString(gDeployerUpdateInterval)));
		result.appendChild(childElement);
		//<DeploySpace>
		childElement = doc.createElement(ConfigManager.TAG_NAME_DEPLOYSPACE);		
		childElement.appendChild(doc.createTextNode(gDeployPath));
		result.appendChild(childElement);
		//<WorkSpace>
		childElement = doc.createElement(ConfigManager.TAG_NAME_WORKSAPCE);		
		childElement.appendChild(doc.createTextNode(gWorkingPath));
		result.appendChild(childElement);
		return result;
	}
	private Element makeElementEngine(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_ENGINE);
		//添加孩子
		Element childElement = doc.createElement(ConfigManager.TAG_NAME_NAME);
		// Name, Description and MaxProcessors are always written; Description is the empty string
		// after a load whose description had no text.
		childElement.appendChild(doc.createTextNode(gEngineName));
		result.appendChild(childElement);
		
		childElement = doc.createElement(ConfigManager.TAG_NAME_DESCRIPTION);		
		childElement.appendChild(doc.createTextNode(gEngineDescription));
		result.appendChild(childElement);
		
		childElement = doc.createElement(ConfigManager.TAG_NAME_MAXPROCESSORS);		
		childElement.appendChild(doc.createTextNode(Integer.toString(gMaxProcessors)));
		result.appendChild(childElement);
		return result;
	}
	private Element makeElementExceptionHandlerFactory(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_EXCEPTIONHANDLERFACTORY);
		Element childElement=null;
		// HashMap iteration order is unspecified, so the saved file may list entries in a
		// different order than the loaded one, and duplicate Types from the original appear only
		// once; the other factory writers behave the same way.
		for(Iterator it=gExceptionHandlerFactory.entrySet().iterator();it.hasNext();){
			Map.Entry entry=(Map.Entry)it.next();
			childElement=doc.createElement(ConfigManager.TAG_NAME_EXCEPTIONHANDLER);
			childElement.setAttribute(ConfigManager.ATTR_NAME_TYPE, (String)entry.getKey());
			childElement.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, (String)entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}
	private Element makeElementHandlerFactory(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_HANDLERFACTORY);
		Element childElement=null;
		for(Iterator it=gHandlerFactory.entrySet().iterator();it.hasNext();){
			Map.Entry entry=(Map.Entry)it.next();
			childElement=doc.createElement(ConfigManager.TAG_NAME_HANDLER);
			childElement.setAttribute(ConfigManager.ATTR_NAME_TYPE, (String)entry.getKey());
			childElement.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, (String)entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}
	private Element makeElementKeyInfo(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_KEYINFO);
		//构造孩子节点
		Element eAuthenKey = doc.createElement(ConfigManager.TAG_NAME_AUTHENKEY);
		Element eAuthenAlias = doc.createElement(ConfigManager.TAG_NAME_AUTHENALIAS);
		// Both key sections are fully built every time, but each is attached only when its alias
		// is non-null; with neither, an empty KeyInfo element is written, which load() accepts and
		// only logs.
		eAuthenAlias.appendChild(doc.createTextNode(gAuthenAlias));
		eAuthenKey.appendChild(eAuthenAlias);
		Element eAuthenPassword = doc.createElement(ConfigManager.TAG_NAME_AUTHENPASSWORD);
		eAuthenPassword.appendChild(doc.createTextNode(gAuthenPassword));
		eAuthenKey.appendChild(eAuthenPassword);
		if (null != gAuthenAlias) {
			result.appendChild(eAuthenKey);
		}
		
		Element eSignKey = doc.createElement(ConfigManager.TAG_NAME_SIGNKEY);
		Element eSignAlias = doc.createElement(ConfigManager.TAG_NAME_SIGNALIAS);
		eSignAlias.appendChild(doc.createTextNode(gSignAlias));
		eSignKey.appendChild(eSignAlias);
		Element eSignPassword = doc.createElement(ConfigManager.TAG_NAME_SIGNPASSWORD);
		eSignPassword.appendChild(doc.createTextNode(gSignPassword));
		eSignKey.appendChild(eSignPassword);
		if (null != gSignAlias) {
			result.appendChild(eSignKey);
		}
		return result;
	}
	private Element makeElementProviderFactory(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_PROVIDERFACTORY);
		Element childElement=null;
		for(Iterator it=gProviderFactory.entrySet().iterator();it.hasNext();){
			Map.Entry entry=(Map.Entry)it.next();
			childElement=doc.createElement(ConfigManager.TAG_NAME_PROVIDER);
			childElement.setAttribute(ConfigManager.ATTR_NAME_TYPE, (String)entry.getKey());
			childElement.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, (String)entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}
	private Element makeElementRBACFactory(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_RBACFACTORY);
		Element childElement=null;
		for(Iterator it=gRBACFactory.entrySet().iterator();it.hasNext();){
			Map.Entry entry=(Map.Entry)it.next();
			childElement=doc.createElement(ConfigManager.TAG_NAME_RBAC);
			childElement.setAttribute(ConfigManager.ATTR_NAME_TYPE, (String)entry.getKey());
			childElement.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, (String)entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}
	private Element makeElementRBACManager(Document doc) {
		Element eRBACManager = doc.createElement(ConfigManager.TAG_NAME_RBACMANAGER);
		
		// Each device writes all five fields, the database ones and FileName alike, whatever its
		// Type; load() reads back only the fields of its Type.
		for (Iterator it = rbacDevices.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Element eRBACDevice = doc.createElement(ConfigManager.TAG_NAME_RBACDEVICE);
			RBACDevice rbacDevice = (RBACDevice) entry.getValue();
			eRBACDevice.setAttribute(ConfigManager.ATTR_NAME_TYPE, rbacDevice.getType());
			eRBACDevice.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, rbacDevice.getClassName());
			
			Element eDriver = doc.createElement(ConfigManager.TAG_NAME_DRIVER);
			eDriver.appendChild(doc.createTextNode(rbacDevice.getDriver()));
			eRBACDevice.appendChild(eDriver);
			
			Element eURL = doc.createElement(ConfigManager.TAG_NAME_URL);
			eURL.appendChild(doc.createTextNode(rbacDevice.getURL()));
			eRBACDevice.appendChild(eURL);
			
			Element eUsername = doc.createElement(ConfigManager.TAG_NAME_USERNAME);
			eUsername.appendChild(doc.createTextNode(rbacDevice.getUsername()));
			eRBACDevice.appendChild(eUsername);
			
			Element ePassword = doc.createElement(ConfigManager.TAG_NAME_PASSWORD);
			ePassword.appendChild(doc.createTextNode(rbacDevice.getPassword()));
			eRBACDevice.appendChild(ePassword);
			
			Element eFileName = doc.createElement(ConfigManager.TAG_NAME_FILENAME);
			eFileName.appendChild(doc.createTextNode(rbacDevice.getFileName()));
			eRBACDevice.appendChild(eFileName);
			
			eRBACManager.appendChild(eRBACDevice);
		}
		
		return eRBACManager;
	}
	private Element makeElementTransportFactory(Document doc) {
		Element result = doc.createElement(ConfigManager.TAG_NAME_TRANSPORTFACTORY);
		Element childElement=null;
		for(Iterator it=gTransportFactory.entrySet().iterator();it.hasNext();){
			Map.Entry entry=(Map.Entry)it.next();
			childElement=doc.createElement(ConfigManager.TAG_NAME_TRANSPORT);
			childElement.setAttribute(ConfigManager.ATTR_NAME_TYPE, (String)entry.getKey());
			childElement.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, (String)entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}
	private Element makeElementUserManager(Document doc) {
		Element eUserManager = doc.createElement(ConfigManager.TAG_NAME_USERMANAGER);
		
		// Same layout as makeElementRBACManager, applied to the user devices.
		for (Iterator it = userDevices.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Element eUserDevice = doc.createElement(ConfigManager.TAG_NAME_USERDEVICE);
			UserDevice userDevice = (UserDevice) entry.getValue();
			eUserDevice.setAttribute(ConfigManager.ATTR_NAME_TYPE, userDevice.getType());
			eUserDevice.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME, userDevice.getClassName());
			
			Element eDriver = doc.createElement(ConfigManager.TAG_NAME_DRIVER);
			eDriver.appendChild(doc.createTextNode(userDevice.getDriver()));
			eUserDevice.appendChild(eDriver);
			
			Element eURL = doc.createElement(ConfigManager.TAG_NAME_URL);
			eURL.appendChild(doc.createTextNode(userDevice.getURL()));
			eUserDevice.appendChild(eURL);
			
			Element eUsername = doc.createElement(ConfigManager.TAG_NAME_USERNAME);
			eUsername.appendChild(doc.createTextNode(userDevice.getUsername()));
			eUserDevice.appendChild(eUsername);
			
			Element ePassword = doc.createElement(ConfigManager.TAG_NAME_PASSWORD);
			ePassword.appendChild(doc.createTextNode(userDevice.getPassword()));
			eUserDevice.appendChild(ePassword);
			
			Element eFileName = doc.createElement(ConfigManager.TAG_NAME_FILENAME);
			eFileName.appendChild(doc.createTextNode(userDevice.getFileName()));
			eUserDevice.appendChild(eFileName);
			
			eUserManager.appendChild(eUserDevice);
		}
		
		return eUserManager;
	}
	
	/**
	 * 保存配置信息。可能失败，应做检查。
	 */
	public void save() throws ConfigException {
		// The whole DOM is built before the FileWriter opens and truncates the existing file, so
		// an exception while building the elements leaves the old file untouched.
		FileWriter fw = null;
		try {
			//配置文件
			File file = null;
		
			//新建一个XML文件
			Document doc1 = XMLUtils.createDocument();
			//获取配置文件元素
			Element eConfiguration=makeElementConfiguration(doc1);
			doc1.appendChild(eConfiguration);
			//XML文件也是一个文件
			file = new File(this.configFileName);
			//文件的写操作
			fw = new FileWriter(file);
			//以美化的方式写出来
			fw.write(XMLUtils.nodeToPrettyString(doc1));
			
		} catch (Exception e) {
			// Any failure, from building the document through writing, is wrapped as
			// ERR_CONF_wrongSave with the cause kept.
			throw new ConfigException(Message.getMessage("ERR_CONF_wrongSave"), e);
		} finally {
			try {
				// A close failure is also wrapped; thrown from finally, it replaces any exception
				// already on its way out of the try.
				if (fw != null) fw.close();
			} catch (Exception e) {
				throw new ConfigException(Message.getMessage("ERR_CONF_wrongSave"), e);
			}
		}

	}

	public void setAuthenCert(Certificate cert) {
		authenCert = cert;
	}

	public void setAuthenPrivateKey(Key key) {
		authenPrivateKey = key;
	}

	void setCredManager(CredManager credManager) {
		this.credManager = credManager;
	}

	public void setDeployPath(String deployPath) throws ConfigException {
		// Null and the empty string are refused; whitespace-only text is accepted as is.
		if (null == deployPath || "".equals(deployPath)) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_DEPLOYSPACE));
		} else {
			gDeployPath = deployPath;
		}
	}

	public void setDeployerUpdateInterval(long deployerUpdateInterval) throws ConfigException {
		// Zero and negative intervals are refused, the same check initDeployerElement makes before
		// calling this.
		if (0L >= deployerUpdateInterval) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_DEPLOYERUPDATEINTERVAL));
		} else {
			gDeployerUpdateInterval = deployerUpdateInterval;
		}
	}

	public void setEngineDescription(String engineDescription) {
		// Null becomes the empty string, so getEngineDescription returns null only before any
		// description has been set.
		if (null == engineDescription) {
			gEngineDescription = "";
		} else {
			gEngineDescription = engineDescription;
		}
	}

	public void setEngineName(String engineName) throws ConfigException {
		if (null == engineName || "".equals(engineName)) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_NAME));
		} else {
			gEngineName = engineName;
		}
	}

	public void setExceptionHandlerFactory(HashMap exceptionHandlerFactory) {
		// The map reference is stored as given, so later changes by the caller show up in the next
		// save; null makes save() omit the section.
		gExceptionHandlerFactory = exceptionHandlerFactory;
	}

	public void setHandlerFactory(HashMap handlerFactory) {
		gHandlerFactory = handlerFactory;
	}

	public void setMaxProcessors(int maxProcessors) throws ConfigException {
		// Zero and negative counts are refused, matching the check in initEngineElement.
		if (0 >= maxProcessors) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_MAXPROCESSORS));
		} else {
			gMaxProcessors = maxProcessors;
		}
	}

	public void setProviderFactory(HashMap providerFactory) {
		gProviderFactory = providerFactory;
	}

	public void setRBACFactory(HashMap RBACFactory) {
		gRBACFactory = RBACFactory;
	}

	void setRBACManager(RBACManager rbacManager) {
		// Package-private, so only classes in this package can replace the RBAC manager built by
		// load().
		this.rbacManager = rbacManager;
	}

	public void setSignCert(Certificate cert) {
		signCert = cert;
	}

	public void setSignPrivateKey(Key key) {
		signPrivateKey = key;
	}

	public void setSignPrivateKeyName(String name) {
		signPrivateKeyName = name;
	}

	public void setTransportFactory(HashMap transportFactory) {
		// Replaces the whole transport map; makeElementTransportFactory then writes whatever this
		// map holds at save time.
		gTransportFactory = transportFactory;
	}

	void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public void setWorkingPath(String workingPath) throws ConfigException {
		// Same rule as setDeployPath: null and the empty string are refused.
		if (null == workingPath || "".equals(workingPath)) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", ConfigManager.TAG_NAME_WORKSAPCE));
		} else {
			gWorkingPath = workingPath;
		}
	}

}
