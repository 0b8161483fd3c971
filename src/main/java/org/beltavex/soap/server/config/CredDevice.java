/*
 * Holds one credential device's configuration: a class name, a key store file and its password, a
 * credential type, a Vector of credential types, a device name and a device type. Every String
 * field starts as "" and stays so until its setter runs, and each String setter accepts only
 * non-empty input. Getters hand back the stored values without copying them.
 */
package org.beltavex.soap.server.config;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;

/**
 * 此对象保存的是路径验证的数据
 */
public class CredDevice {
	// 全限定名
	private String className = "";

	// 定义方验证签名用的私钥密钥文件路径
	private String keyStoreFile = "";

	// 定义方验证签名用的私钥密钥文件的密码
	private String keyStorePassWord = "";
	
	//定义方支持的验证方法
	private String credType = "";
	 
	//定义用户支持的委托方式
	private Vector credTypes = new Vector();

	// 设备名
	private String deviceName = "";

	// 设备类型
	private String type = "";

	

	public String getClassName() {
		return className;
	}
	public String getCredType() {
		return credType;
	}
	/**
	 * Returns the held Vector itself, so a caller that adds or removes entries changes this
	 * device's list directly.
	 */
	public Vector getCredTypes() {
		return credTypes;
	}
	public String getDeviceName() {
		return deviceName;
	}

	public String getKeyStoreFile() {
		return keyStoreFile;
	}

	public String getKeyStorePassWord() {
		return keyStorePassWord;
	}

	

	public String getType() {
		return type;
	}

	/**
	 * A null or "" name is rejected with a ConfigException built from the
	 * "ERR_CONF_badConfigFormat" message and the field label "ClassName". The other String setters
	 * follow the same rule, each with its own label, so a field that was set successfully is never
	 * empty.
	 */
	public void setClassName(String className) throws ConfigException {
		if (null == className || "".equals(className))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "ClassName"));
		this.className = className;
	}
	public void setCredType(String credType) throws ConfigException {
		if (null == credType || "".equals(credType))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "CredType"));
		this.credType = credType;
	}
	/**
	 * Unlike the String setters, nothing is checked here: null is stored as is, and getCredTypes
	 * then returns null instead of the initial empty Vector.
	 */
	public void setCredTypes(Vector credTypes) {
		this.credTypes = credTypes;
	}
	public void setDeviceName(String deviceName) throws ConfigException {
		if (null == deviceName || "".equals(deviceName))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "DeviceName"));
		this.deviceName = deviceName;
	}

	public void setKeyStoreFile(String keyStoreFile) throws ConfigException {
		if (null == keyStoreFile || "".equals(keyStoreFile))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "KeyStoreFile"));
		this.keyStoreFile = keyStoreFile;
	}

	/**
	 * An empty password counts as a format error here, so a key store without a password cannot be
	 * configured through this setter.
	 */
	public void setKeyStorePassWord(String keyStorePassWord)
			throws ConfigException {
		if (null == keyStorePassWord || "".equals(keyStorePassWord))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "KeyStorePassWord"));
		this.keyStorePassWord = keyStorePassWord;
	}

	
	public void setType(String type) throws ConfigException {
		if (null == type || "".equals(type))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "Type"));
		this.type = type;
	}
}
