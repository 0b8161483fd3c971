/*
 * Stores one device's connection configuration: manager class name, JDBC driver, database URL,
 * username, password, type and file name. The setters for class name, driver, type and URL reject
 * null or empty values with a ConfigException that names the field. Username, password and file
 * name take any value, and null is replaced by "". Because of this, no getter ever returns null.
 */
package org.beltavex.soap.server.config;

import org.beltavex.soap.util.i18n.Message;

/**
 * 数据库连接配置类
 */
public class UserDevice
{
	// 用户管理器的类名
	private String classname = "";

	// JBDC驱动类名
	private String driver = "";

	// 用户管理器指定的数据库密码
	private String password;

	// 设备类型
	private String type = "";

	// XML类型设备的文件名，相对于配置文件所在目录
	private String fileName = "";

	// 用户管理器指定的数据库URL路径
	private String url = "";

	// 用户管理器指定的数据库用户名
	private String username;

	/**
	 * Without these lines, username and password would begin as null, since they are the only
	 * fields declared without an initial value.
	 */
	public UserDevice()
	{
		classname = "";
		driver = "";
		url = "";
		username = "";
		password = "";
	}

	public String getClassName()
	{
		return this.classname;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public String getDriver()
	{
		return this.driver;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getType()
	{
		return this.type;
	}

	public String getURL()
	{
		return this.url;
	}

	public String getUsername()
	{
		return this.username;
	}

	/**
	 * A failed check throws before the assignment, so a bad value never replaces the current class
	 * name. Driver, type and URL use the same guard with their own labels.
	 */
	public void setClassName(String classname) throws ConfigException
	{
		if (null == classname || "".equals(classname))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "ClassName"));
		this.classname = classname;
	}

	public void setDriver(String driver) throws ConfigException
	{
		if (null == driver || "".equals(driver))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "Driver"));
		this.driver = driver;
	}

	/**
	 * Null is normalised to "", and any other value, including "", is kept unchanged.
	 */
	public void setFileName(String fileName)
	{
		this.fileName = null == fileName ? "" : fileName;
	}

	/**
	 * The password is optional. Passing null leaves "", so callers can read it without a null
	 * check.
	 */
	public void setPassword(String password)
	{
		if (null == password)
			this.password = "";
		else
			this.password = password;
	}

	public void setType(String type) throws ConfigException
	{
		if (null == type || "".equals(type))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "Type"));
		this.type = type;
	}

	public void setURL(String url) throws ConfigException
	{
		if (null == url || "".equals(url))
			throw new ConfigException(Message.getMessage(
					"ERR_CONF_badConfigFormat", "URL"));
		this.url = url;
	}

	/**
	 * Same handling as setPassword: null becomes "", and an empty username is accepted.
	 */
	public void setUsername(String username)
	{
		if (null == username)
			this.username = "";
		else
			this.username = username;
	}
}
