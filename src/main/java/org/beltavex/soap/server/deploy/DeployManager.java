/*
 * Deploys and undeploys services packaged as .wsar archives, and keeps a table of running services
 * keyed by service name. The archive is unpacked into the working directory and its
 * META-INF/service.xml is parsed into a Deployment. Every registered DeployEventListener is then
 * told about the service, and only after all of them accept it is the service recorded. A single
 * instance is reached through getInstance(), and init() re-registers folders already unpacked from
 * an earlier run before it starts the AutoDeployer. Undeploy reverses these steps: it deletes the
 * unpacked folder, drops the table entry and then notifies the listeners.
 */
package org.beltavex.soap.server.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.util.FileUtil;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Deployment;
import org.beltavex.soap.wsdd.WSDDException;
import org.w3c.dom.Element;

/**
 * Holds mutable state shared by every caller: the service table, the listener list and the auto
 * deployer. Directory paths are not kept here; they are always read from ConfigManager.
 */
public class DeployManager implements DeployEventManager {

	// 自动部署器对象
	// 类初始化后等待初始化。
	private AutoDeployer autoDeployer;

	//所有正在运行的服务实例
	private HashMap deployedServices ;//<servicename, DeployInfo>

	/**
	 * Used by initDeployWorking to find folders unpacked in earlier runs. It accepts only
	 * directories whose name is longer than five characters and ends with ".wsar" in any letter
	 * case, so "a.wsar" passes and ".wsar" alone is rejected.
	 */
	private final FilenameFilter filter = new FilenameFilter() {
	    /**
	     * Tests if a specified file should be included in a file list.
	     * 只接受以.wsar做为后缀的文件夹。
	     * 
	     * @param   dir    the directory in which the file was found.
	     * @param   filename   the name of the file.
	     * @return  <code>true</code> 如果如果这个文件应该被包括到文件列表中;
	     *          返回<code>false</code>否则.
	     */
	    public boolean accept(File dir, String filename) {
	        if (!new File(dir,filename).isDirectory())
	            return false;
	        if ((null != filename) ) {
	            int len = filename.length();
	            if (5 < len) {
	                String ext = filename.substring(len - 5, len);
	                return ext.equalsIgnoreCase(".wsar");
	            }
	        }
	        return false;
	    }
	};
	
	
	
	// 部署事件监听器列表
	private List listenerList = null;

	/**
	 * Shared by the static and instance methods for info and error messages.
	 */
	private static Log log = LogFactory.getLog(DeployManager.class.getName());

	// 当前开启的对象
	private static DeployManager mDeployManager = null;

	/**
	 * 构造函数声明为private
	 */
	private DeployManager() {
		// Starts with no services and no listeners; the auto deployer is created later by
		// startAutoDeploy.
		deployedServices = new HashMap();
		autoDeployer = null;
		listenerList = null;
		// 初始化已经部署的服务容器
		deployedServices = new HashMap();
	}

	/**
	 * 向部署者事件管理器对象中增加一个部署事件的监听器，需要设置为同步
	 * 
	 * @param listener
	 *            - 需要侦听部署、非部署事件的监听器对象。
	 */
	public void addDeployEventListener(DeployEventListener listener) {
		// A null listener is silently ignored rather than stored, so notify loops never meet a
		// null entry.
		if (null == listener) {
			return;
		}
		// The list is created lazily, so until the first listener is added notifyDeploy and
		// notifyUndeploy do nothing.
		if (null == listenerList) {
			listenerList = new Vector();
		}
		listenerList.add(listener);
	}

	/**
	 * 通过wsar文件源部署服务，需要同步访问
	 * 
	 * @param source
	 *            已经申请的部署源，如果已经部署在DeployDir目录中则直接指向目录。
	 * @param wsarContent
	 *            具体的Wsar包的内容
	 * @return DeployInfo一个部署服务。如果成功返回一个非空，<br>
	 *         如果出现异常，抛出异常 <br>
	 *         如果服务已经部署，抛出异常<br>
	 *         如果服务配置文件出错，抛出异常
	 * @throws DeployException
	 */
	public DeployInfo deploy(URL source, InputStream wsarContent) throws DeployException {
		// Kept outside the try so that the catch blocks can pass the unpack folder and name to
		// processDeployException.
		URL wsarWorkSpaceURL = null;
		String serviceName = null;

		// Both arguments are required. The URL gives the archive name, and the stream gives the
		// bytes that are unpacked.
		if (null == source || (null == wsarContent)) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}
		try {
			Deployment wsddDeployment = null;
			File serviceConfFile = null;
			Element element = null;
			DeployInfo deployInfo = null;			

			// Only the last path segment of the URL is used, so "file:/in/orders.wsar" yields
			// "orders.wsar".
			String wsarFileName = new File(source.getPath()).getName();

			//checking wsarFileName validation
			if (-1 == wsarFileName.lastIndexOf(".wsar")
					|| 0 == wsarFileName.lastIndexOf(".wsar")) {
				// Rejects names that lack ".wsar" and names that start with it, so ".wsar" has no
				// service name. For "orders.wsar" the index is 6, which passes the check and gives
				// the name "orders".
				throw new DeployException(Message.getMessage(
						"ERR_SD_badServiceName01", source
								.toString()));
			}
			
			
			// The service name is whatever comes before the last ".wsar", and it serves as the key
			// of the service table.
			serviceName = getServiceNameByWsarName(wsarFileName);
			// It should return just one service. for this version.
			
			wsarWorkSpaceURL = new File(new File(getWorkingDir()), wsarFileName).toURL();
			// Check the source
			if (null != deployedServices.get(serviceName)) {
				// A second deploy of a name already in the table is refused before anything is
				// unpacked, so the running copy's folder is left untouched.
				throw new DeployException(Message.getMessage(
						"ERR_SD_deploy12", serviceName));
			}
			
			/** 将输入流中的内容展开到工作区域中去.
			 */
			FileUtil.inflate(wsarContent, wsarWorkSpaceURL.getPath());

			// 读取服务配置文件
			serviceConfFile = new File(
					wsarWorkSpaceURL.getPath(),
					"META-INF" + File.separator + "service.xml");
			// The descriptor must be at META-INF/service.xml inside the unpacked folder, which has
			// the same name as the archive.
			element = XMLUtils.getElementFromFile((serviceConfFile.toString()));
			//根据配置文件生成WSDDDeployment.
			wsddDeployment = new Deployment(element);
			// The Deployment is named after the archive file, such as "orders.wsar", not after the
			// bare service name.
			wsddDeployment.setName(wsarFileName);

			//校验WSAR文件命名规范.
			//解压缩后文件夹的名称和服务名应当完全一致.
			if ( ! wsddDeployment.getServiceName().equals(serviceName) ) {
				// 清除array解压的文件
				processDeployException(wsarWorkSpaceURL, serviceName);
				// Raised after the unpacked folder is removed, because the name inside service.xml
				// must equal the archive name without ".wsar".
				throw new DeployException(Message.getMessage(
						"ERR_SD_badServiceName", serviceName, wsddDeployment.getServiceName()));
			}				
			

			// Source keeps the caller's URL, while destination is the unpacked folder; undeploy
			// and getServiceWorkingPath use only the destination.
			deployInfo = new DeployInfo();
			deployInfo.setServiceName(serviceName);
			deployInfo.setSource(source);
			deployInfo.setDestination(wsarWorkSpaceURL);
			deployInfo.setWSDDDeployment(wsddDeployment);
			/*
			 * TODO: use a transaction manager !!!
			 */
			// 向部署监听者们发布部署事件
			try {
				// Listeners are notified before the service enters the table. If any listener
				// refuses, notifyDeploy has already rolled back the earlier listeners, and this
				// step removes the unpacked files.
				notifyDeploy(deployInfo);
			} catch (DeployException ex) {
				// 清除array解压的文件
				processDeployException(wsarWorkSpaceURL, serviceName);
				// The listener failure is rethrown unchanged, so the caller sees the error wrapped
				// by notifyDeploy.
				throw ex;
			}
			// 放入已部署服务列表中
			deployedServices.put(serviceName, deployInfo);

			// Reached only after every listener accepted the service and the table was updated.
			log.info(Message.getMessage("Info_SD_deploy1", serviceName));
			
			// The same DeployInfo object is stored in the table, so later changes to it are
			// visible through getDeployInfo.
			return deployInfo;
		} catch (MalformedURLException ex) {
			// No cleanup is done here because this exception can only come from building the
			// working URL, before anything is unpacked.
			throw new DeployException(Message.getMessage(
					"ERR_SD_deploy10", source.toString()), ex);
		} catch (IOException ex) {
			// 清除array解压的文件
			processDeployException(wsarWorkSpaceURL, serviceName);

			// Failures while unpacking or reading the descriptor remove the partly unpacked folder
			// first. A failure in that cleanup throws its own DeployException instead of this one.
			throw  new DeployException(Message.getMessage(
					"ERR_SD_deploy10", serviceName), ex);
		} catch (WSDDException ex) {
			// 清除array解压的文件
			processDeployException(wsarWorkSpaceURL, serviceName);
			throw new DeployException(Message.getMessage(
					"ERR_SD_deploy10", serviceName), ex);
		}
	}

	/**
	 * 部署一个文件
	 * <p>
	 * @see #deploy(URL,InputStream)
	 * @param wsarFile
	 * @return
	 * @throws DeployException
	 */
	public DeployInfo deploy(File wsarFile) throws DeployException {
		// Declared outside the try so that the finally block can close it on every path.
		InputStream in = null;

		if (null == wsarFile) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}
		try {
			DeployInfo info = null;
			in = new FileInputStream(wsarFile);
			// The file's own URL becomes the source, so its name is checked by the same ".wsar"
			// rule.
			info = this.deploy(wsarFile.toURL(), in);
			return info;
		} catch (MalformedURLException ex) {
			throw new DeployException(Message.getMessage(
					"ERR_SD_deploy10", wsarFile.toString()), ex);
		} catch (IOException ex) {
			throw new DeployException(Message.getMessage(
					"ERR_SD_deploy10", wsarFile.toString()), ex);
		} finally {
			// The stream is closed even when deploy throws. A close failure raises a
			// DeployException, which replaces the result or any earlier exception.
			try {
				if (null != in) in.close();
			} catch (IOException ex) {
				throw new DeployException(ex);
			}
		}
	}

	/**
	 * 获得检查部署的时间间隔.
	 * 
	 * @return long 返回当前的时间间隔
	 */
	public static long getCheckInterval() {
		// Read from ConfigManager on each call, so a change made through setCheckInterval is seen
		// at once.
		return ConfigManager.getInstance().getDeployerUpdateInterval();
	}

	/**
	 * 获得当前的部署源目录
	 * 
	 * @return String
	 */
	public static String getDeployDir() {
		// Reads the configured source directory, which setDeployDir stores as an absolute path
		// ending in a separator.
		return ConfigManager.getInstance().getDeployPath();
	}

	/**
	 * 
	 * 获得每个服务的相关部署信息
	 * 
	 * @param serviceName
	 *            - 需要查看的服务名称
	 */
	public DeployInfo getDeployInfo(String serviceName) {

		// Returns null both for a null name and for a name that is not deployed.
		return (null == serviceName) ? null : (DeployInfo) deployedServices.get(serviceName);
	}

	/**
	 * 获得全部运行的服务信息
	 * 
	 * @return API HashMap
	 */
	public HashMap getDeployedWSARs() {
		// HashMap.clone is shallow: callers may change the returned map freely, but its DeployInfo
		// values are the live objects.
		return (HashMap) deployedServices.clone();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DeployManager getInstance() {
		if (null == mDeployManager) {
			mDeployManager = new DeployManager();
		}
		return mDeployManager;
	}

	/**
	 * 由wsar文件名得到服务名，这只是对于单服务的wsar文件而言.
	 * <br>利用文件命名规范去掉.wsar后缀.
	 * 
	 * @param wsarName
	 * @return
	 */
	private static String getServiceNameByWsarName(String wsarName) {
		//利用文件命名规范去掉.wsar后缀
		return wsarName.substring(0, wsarName.lastIndexOf(".wsar"));		
	}

	/**
	 * 获得一个服务实例的正在运行的工作目录
	 * 
	 * @param serviceName
	 * @return String
	 * @throws DeployException
	 */
	public String getServiceWorkingPath(String serviceName) throws DeployException {
		// Throws instead of returning null, so callers can tell a missing name apart from a
		// missing deployment.
		DeployInfo deployInfo = null;

		if (null == serviceName) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}

		deployInfo = getDeployInfo(serviceName);
		if (null == deployInfo) {
			throw new DeployException(Message
					.getMessage("ERR_SD_nullDeployInfo"));
		}

		// The destination URL's path is the folder the archive was unpacked into.
		return deployInfo.getDestination().getPath();
	}

	/**
	 * 获得Deployment文件的信息
	 * 
	 * @param serviceName
	 * @return WSDDDeployment
	 */
	public Deployment getWSDDDeployment(String serviceName) {
		// Returns null for a null name or an unknown service, with no exception.
		DeployInfo deployInfo = null;

		if (null == serviceName) {
			return null;
		}
		deployInfo = (DeployInfo) deployedServices.get(serviceName);

		return (null == deployInfo) ? null : deployInfo.getWSDDDeployment();
	}

	/**
	 * 获得系统的运行目录，WSAR包将被解压缩到此目录
	 * 
	 * @return String
	 */
	public static String getWorkingDir() {
		// Archives are unpacked beneath this directory, one folder per archive, named like
		// "orders.wsar".
		return ConfigManager.getInstance().getWorkingPath();
	}

	/**
	 * 初始化环境
	 */
	public void init() {
		// Already unpacked services are registered before the auto deployer is created and
		// started.
		initDeployWorking();
		startAutoDeploy();
	}

	/**
	 * 初始化部署环境
	 */
	private void initDeployWorking() {

		//check for wsar dir of workingDir
		File fWorkingDir = new File(getWorkingDir());
		// Each match is a folder left unpacked in the working directory, and it is re-registered
		// without unpacking again.
		File[] wsarDirs = null;
		// Kept outside the loop so the WSDD error message can name the service whose descriptor
		// failed.
		String serviceName = "";

		if (null == fWorkingDir) {
			return;
		}

		// listFiles returns null when the path is not a readable directory, so there is nothing to
		// restore in that case.
		wsarDirs = fWorkingDir.listFiles(filter);
		if(null == wsarDirs) return;
		
		// Each folder is handled on its own: any failure is logged and the loop moves on to the
		// next folder.
		for (int i = 0; i < wsarDirs.length; i++) {
			try {
				Deployment wsddDeployment = null;
				File serviceConfFile = null;
				Element element = null;
				DeployInfo deployInfo = null;

				// For restored folders the same URL serves as both source and destination.
				URL wsarDeploySpaceUrl = wsarDirs[i].toURL();
				//~~~since dirname is of format serviceName.wsar, set as wsarName.
				String strWsarFile = wsarDirs[i].toString().substring(wsarDirs[i].toString().lastIndexOf(File.separator)+1);
				
				// Uses the text after the last separator, so a folder "orders.wsar" gives the
				// service "orders".
				serviceName = getServiceNameByWsarName(strWsarFile);

				log.info(Message.getMessage("Info_SD_deploy0", serviceName));

				//~~~since it has a service.xml file under specified META-INF folder.
				serviceConfFile = new File(
						wsarDeploySpaceUrl.getPath(),
						"META-INF" + File.separator + "service.xml");
				
				//利用XML解析service.xml文件
				element = XMLUtils.getElementFromFile(serviceConfFile.toString());
			
				//生成服务部署所需要的信息
				wsddDeployment = new Deployment(element);
				// Named after the folder, matching what deploy uses for a fresh archive.
				wsddDeployment.setName(strWsarFile);
				

				//校验WSAR文件命名规范.
				//解压缩后文件夹的名称和服务名应当完全一致.
				if ( ! wsddDeployment.getServiceName().equals(serviceName) ) {
					// A mismatched folder is skipped and logged, but unlike in deploy it is not
					// deleted.
					log.error(Message.getMessage("ERR_SD_badServiceName", serviceName, wsddDeployment.getServiceName()));
					continue;
				}				
				
				deployInfo = new DeployInfo();
				deployInfo.setServiceName(serviceName);
				deployInfo.setSource(wsarDeploySpaceUrl);
				deployInfo.setDestination(wsarDeploySpaceUrl);
				deployInfo.setWSDDDeployment(wsddDeployment);
				
				// If a listener refuses, the service is left out of the table but its folder
				// remains.
				notifyDeploy(deployInfo);

				// 放入已部署服务列表中
				deployedServices.put(serviceName, deployInfo);

				log.info(Message.getMessage("Info_SD_deploy1", serviceName));

			} catch (MalformedURLException ex) {
				log.error(ex.getMessage());
			} catch (WSDDException ex) {
				log.error(Message.getMessage("ERR_SD_badWSDD", serviceName), ex);
			} catch (DeployException ex) {
				log.error(ex.getMessage());
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}

		}
	}

	/**
	 * 检验深度自动部署是否开启
	 * 
	 * @return boolean
	 */
	public boolean isAutoDeployStart() {
		// False until startAutoDeploy has created the deployer, and afterwards whatever the
		// deployer reports.
		return (null == autoDeployer) ? false : autoDeployer.isRunning();

	}

	/**
	 * 检验某服务是否已经部署
	 * 
	 * @param serviceName
	 *            - 需要查看的服务的名称
	 * @return boolean. true,表示已经部署完成；<br>
	 *         false,则相反
	 */
	public boolean isServiceDeployed(String serviceName) {
		// Checks only the table, so a folder on disk that was not registered counts as not
		// deployed.
		return (null == serviceName) ? false : deployedServices.containsKey(serviceName);
	}

	/**
	 * 当一个新的服务部署完成时，由部署者DeployManager来通知管理器AdminManager
	 * <br>
	 * <b>备注：</b>如果通知过程中发生异常，则向已部署的监听器都发动一次"取消部署"事件。
	 * 
	 * @param deployInfo -
	 *            部署完成以后的相关信息
	 */
	public void notifyDeploy(DeployInfo deployInfo) throws DeployException {
		// Listeners are called in the order they were added.
		if (null == deployInfo) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}
		if (null != listenerList) {
			DeployEventListener listener = null;
			int notifiedNumber = 0;

			try {
				// notifiedNumber counts only listeners whose onDeploy returned normally.
				for (int i = 0; i < listenerList.size(); i++) {
					listener = (DeployEventListener) listenerList.get(i);
					listener.onDeploy(deployInfo);

					notifiedNumber++;
				}
			} catch (DeployException ex) {
				//向已经部署的监听器都发动一次"取消部署"事件。
				for (int j = 0; j < notifiedNumber; j++) {
					((DeployEventListener) listenerList.get(j)).onUndeploy(deployInfo);
				}
				// Rollback example: with three listeners where the second throws, notifiedNumber
				// is 1, so only the first gets onUndeploy. The third is never called. Only
				// DeployException triggers this rollback.
				throw new DeployException(Message.getMessage("ERR_SD_notifyListener"), ex);
			}
		}
	}

	/**
	 * 当一个正在运行的服务取消部署时，由部署者DeployManager来通知管理器AdminManager
	 * 
	 * @param deployInfo
	 *            - 需要进行取消部署操作的服务的部署信息
	 * @throws DeployException
	 *             .当通知的过程中发生异常时，抛出异常。
	 */
	public void notifyUndeploy(DeployInfo deployInfo) throws DeployException {

		// Unlike notifyDeploy this has no rollback, so a listener failure stops the loop and the
		// later listeners are not told.
		if (null == deployInfo) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}
		if (null != listenerList) {
			DeployEventListener listener = null;
			for (int i = 0; i < listenerList.size(); i++) {
				listener = (DeployEventListener) listenerList.get(i);
				listener.onUndeploy(deployInfo);
			}
		}
	}

	/**
	 * 部署时出错后的错误处理，删除解压目录.
	 * 
	 * @param wsarWorkSpaceURL --自动部署时解压目录.
	 * @param serviceName --服务名称.
	 * 
	 * @throws DeployException
	 */
	private static void processDeployException(URL wsarWorkSpaceURL, String serviceName) throws DeployException {
		// Both arguments must be non-null, or the method throws instead of deleting anything.
		if (null != serviceName && (null != wsarWorkSpaceURL)) {
			try {
				File fWorking = new File(wsarWorkSpaceURL.getPath());
				// A folder that was never created or is already gone counts as cleaned up.
				if (fWorking.exists()) {
					FileUtil.deleteRecursive(fWorking);
				}

			} catch (IOException ioEx) {
				throw new DeployException(Message.getMessage("ERR_SD_deploy11",serviceName), ioEx);
			}
		} else {
			throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
		}
	}


	/**
	 * 移除一个部署事件的监听器
	 * 
	 * @param listener -
	 *            一个存在的侦听器对象
	 */
	public void removeDeployEventListener(DeployEventListener listener) {
		// Removal uses the list's equals-based match, and null or a missing listener leaves the
		// list unchanged.
		if (null == listener) {
			return;
		}
		if (null != listenerList) {
			listenerList.remove(listener);
		}
	}

	/**
	 * 设置检查部署的时间间隔.
	 */
	public static void setCheckInterval(long interval) throws DeployException{
		// Stored through ConfigManager, and a config failure is wrapped as a DeployException.
		try{			
			ConfigManager.getInstance().setDeployerUpdateInterval(interval);
		}catch (ConfigException ex){
			throw new DeployException(ex);
		}
	}

	/**
	 * 改变部署源的目录.
	 * <p>
	 * 
	 * @param dir
	 * @throws DeployException
	 */
	public static void setDeployDir(String dir) throws DeployException {
		// The path is made absolute and ends with a separator, so "deploy" becomes, for example,
		// "/srv/app/deploy/".
		if (null == dir) {
			throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
		}
		try {
			URL url = null;
			String deployPath = null;
			deployPath = (new File(dir)).getAbsolutePath();
			if (!deployPath.endsWith(File.separator)) {
				deployPath = deployPath + File.separator;
			}
			url = new File(deployPath).toURL();
			ConfigManager.getInstance().setDeployPath(deployPath);
		} catch (MalformedURLException ex) {
			throw new DeployException(
					Message.getMessage("ERR_SD_invalidDir", dir), ex);
		} catch (ConfigException cex) {
			throw new DeployException(
					Message.getMessage("ERR_SD_invalidDir", dir), cex);
		}
	}

	/**
	 * 改变工作的目录
	 * 
	 * @param workingDir
	 * @throws DeployException
	 */
	public static void setWorkingDir(String workingDir) throws DeployException {
		// Normalised the same way as setDeployDir. Folders already unpacked stay where they are,
		// and later deploys use the new directory.
		if (null == workingDir) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}
		try {
			String workingPath = null;
			URL url = null;

			workingPath = (new File(workingDir)).getAbsolutePath();
			if (!workingPath.endsWith(File.separator)) {
				workingPath = workingPath + File.separator;
			}
			url = new File(workingPath).toURL();
			ConfigManager.getInstance().setWorkingPath(workingPath);
		} catch (MalformedURLException ex) {
			throw new DeployException(Message.getMessage(
					"ERR_SD_invalidDir", workingDir), ex);
		} catch (ConfigException cex) {
			throw new DeployException(Message.getMessage(
					"ERR_SD_invalidDir", workingDir), cex);
		}
	}

	/**
	 * 重新开启自动部署
	 * 
	 */
	public void startAutoDeploy() {
		// The deployer is created only once, so calling this again restarts the same object.
		if (null == autoDeployer) {
			autoDeployer = new AutoDeployer(this);
		}

		autoDeployer.start();
	}

	/**
	 * 
	 * 停止自动部署 <br>
	 */
	public void stopAutoDeploy() {
		// Does nothing if auto deploy was never started.
		if (null != autoDeployer) {
			autoDeployer.stop();
		}
	}

	/**
	 * 取消部署一个服务
	 * 
	 * @param serviceName
	 *            - 指定需要取消部署的服务的名称
	 * @throws DeployException,
	 *             如果取消过程中发生异常，则抛出异常，否则成功返回，不抛出异常。
	 */
	public void undeploy(String serviceName) throws DeployException {
		// Steps run in a fixed order: files are deleted, the table entry is dropped, then the
		// listeners are notified.
		File file = null;
		DeployInfo deployInfo = null;

		if (null == serviceName) {
			throw new DeployException(Message
					.getMessage("ERR_SD_NullArgument"));
		}

		// Undeploying an unknown name is a silent no-op, not an error.
		if (!deployedServices.containsKey(serviceName)) {
			return;
		}

		try {
			//开始取消部署服务
			log.info(Message.getMessage("Info_SD_undeploy0", serviceName));

			deployInfo = (DeployInfo) deployedServices.get(serviceName);

			// Only the destination folder is deleted; the source archive is left in place.
			file = new File(deployInfo.getDestination().getPath());
			if (file.exists()) {
				FileUtil.deleteRecursive(file);
			}

			// If deletion failed above, this is never reached and the service stays in the table.
			deployedServices.remove(serviceName);

			// Listeners hear of the removal only after the service is gone from disk and from the
			// table.
			notifyUndeploy(deployInfo);

			log.info(Message.getMessage("Info_SD_undeploy1", serviceName));

		} catch (IOException ex) {
			// Only IOException from the deletion is wrapped here; a listener's DeployException
			// passes through unchanged.
			throw new DeployException(Message.getMessage("ERR_SD_undeploy00", serviceName), ex);
		}
	}
}
