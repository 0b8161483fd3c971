/*
 * Keeps DeployManager's deployed services in step with the ".wsar" files in the deploy directory.
 * start() first calls initDeploy on the caller's thread. That deploys each archive the manager
 * does not already report, redeploys one whose file is newer than its working copy, and records
 * every archive in watchedWSARs by service name. start() then sets running and launches a thread
 * on run(). Each pass of run() sleeps the check interval, watches newly seen archives, undeploys
 * services whose file vanished and redeploys changed files. A DeployException ends the pass and
 * sends the last archive to processDeployException, which moves or deletes it.
 */
package org.beltavex.soap.server.deploy;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * 自动发布器。
 * 检查部署目录，确保其中的 WSAR 已经被相应部署，否则执行部署；
 * 检查被监视 WSAR 的最后更新时间，对有修改的 WSAR 执行 Undeployment/Deployment，对被删除的
 * WSAR 执行 Undeployment。
 */
public class AutoDeployer implements Runnable
{
	/** 只找 WSAR 文件 */
	private final FilenameFilter filter = new FilenameFilter()
	{
		// Accepts only regular files whose name is longer than five characters and ends in
		// ".wsar", ignoring case. For example, "Order.WSAR" passes, while a file named just
		// ".wsar" (five characters) is rejected.
		public boolean accept(File dir, String filename)
		{
			File file = new File(dir, filename);
			if (null != file && file.isFile())
			{
				String fn = file.getName();
				int len = fn.length();
				if (5 < len)
				{
					String ext = fn.substring(len - 5, len);
					return ext.equalsIgnoreCase(".wsar");
				}
			}
			return false;
		}
	};

	/** 集群部署管理器 */
	private DeployManager gDeployManager = null;

	/** 日志 */
	private static Log log = LogFactory.getLog(AutoDeployer.class.getName());

	/**
	 * 是否正在运行中。
	 * 负责控制主线程（处理 WSAR 部署）的开始和停止。
	 */
	private boolean running = false;

	/**
	 * 需要监视的服务列表。
	 * 当前被部署的服务列表是其子集。
	 * key: serviceName
	 * value: DeployInfo
	 */
	private HashMap watchedWSARs = new HashMap();

	/**
	 * 构造函数。
	 * @param deployManager 部署管理器
	 */
	public AutoDeployer(DeployManager deployManager)
	{
		// The no-arg constructor leaves this null, so the manager must come through this
		// constructor before start() is called.
		this.gDeployManager = deployManager;
	}

	/**
	 * 设置默认的自动发布器
	 */
	public AutoDeployer()
	{
		;
	}

	/**
	 * 部署部署目录中尚未部署的 WSAR，并把它们放入需要监视的服务列表。
	 */
	private void initDeploy()
	{
		// Declared outside the try so that the DeployException handler gets the archive being
		// processed and the file time read for it.
		long lm = 0;
		DeployInfo deployInfo = null;
		try
		{
			// Services already deployed from working/ are skipped here unless their file is newer
			// than the working copy; all are put into the watch list.
			HashMap firstSkipedWSARs = gDeployManager.getDeployedWSARs();

			// WSAR 文件
			File[] wsarFiles = null;

			// 获得 WSAR 文件列表
			File deployDir =
				new File(DeployManager.getDeployDir());
			if (null == deployDir)
				return;
			// listFiles returns null when the directory is missing or cannot be read. In that case
			// nothing is deployed or watched here.
			wsarFiles = deployDir.listFiles(filter);
			if (null == wsarFiles)
				return;

			// 对于需要部署的
			for (int i = 0; i < wsarFiles.length; i++)
			{
				// 获得 WSAR 文件本身
				File currentFile = wsarFiles[i];
				// 从 WSAR 文件名里获得服务名
				String wsarFileName = currentFile.getName();
				// The filter matches the suffix ignoring case, so the name drops the last five
				// characters.
				String serviceName = wsarFileName.substring(
					0,
					wsarFileName.length() - 5);

				// WSAR 文件发布空间 URL
				URL wsarDeploySpaceUrl = currentFile.toURL();
				// WSAR 文件工作空间 URL
				URL wsarWorkSpaceURL = new File(
					new File(DeployManager.getWorkingDir()),
					currentFile.getName()).toURL();

				// 生成部署信息
				deployInfo = new DeployInfo();
				// The destination is the same file name under the working directory. Recording the
				// current file time means run() will not redeploy an unchanged archive on its
				// first pass.
				deployInfo.setServiceName(serviceName);
				deployInfo.setSource(wsarDeploySpaceUrl);
				deployInfo.setDestination(wsarWorkSpaceURL);
				lm = currentFile.lastModified();
				deployInfo.setLastModified(lm);

				// 停止期间被替换的 WSAR 取代其工作副本
				if (firstSkipedWSARs.containsKey(serviceName)
					&& new File(wsarWorkSpaceURL.getPath()).lastModified() < lm)
				{
					gDeployManager.undeploy(serviceName);
					firstSkipedWSARs.remove(serviceName);
				}

				// 部署 WSAR 文件
				if (!firstSkipedWSARs.containsKey(serviceName))
				{
					log.info(Message.getMessage("Info_SD_deploy0", serviceName));
					gDeployManager.deploy(currentFile);
				}

				// Every matching archive is watched, whether it was deployed now or skipped as
				// already deployed.
				watchedWSARs.put(serviceName, deployInfo);
			}
			return;
		}
		catch (MalformedURLException ex)
		{
			log.error(ex);
		}
		catch (DeployException ex)
		{
			// The loop stops at the first failure. Archives not yet reached are not watched, but
			// run() adds them on its first pass with time 0, which triggers their deployment.
			processDeployException(ex, deployInfo, lm);
		}
		catch (Exception ex)
		{
			log.fatal(ex);
		}
	}

	/**
	 * 判断自动部署器是否正在运行中。
	 * 
	 * @return 是否正在运行中
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * 处理部署异常
	 * @param ex
	 * @param deployInfo
	 * @param lastModified
	 */
	private void processDeployException(
		DeployException ex,
		DeployInfo deployInfo,
		long lastModified)
	{
		File wsarFailDir = null;
		File wsarFile = null;
		String sTime = null;
		String newFileName = null;
		File wsarFailFile = null;

		// 处理部署失败的服务
		// 把需要部署但部署失败的服务，从部署空间里删除
		// 把被删除的 WSAR 文件移动到其子目录中备份
		deployInfo.setLastModified(lastModified);

		// 部署失败备份目录
		wsarFailDir =
			new File(
				new StringBuffer()
					.append(DeployManager.getDeployDir())
					.append(File.separator)
					.append("deploy_failed")
					.toString());
		if (!wsarFailDir.exists())
		{
			wsarFailDir.mkdir();
		}
		wsarFile = new File(deployInfo.getSource().getPath());
		sTime = String.valueOf(new Date().getTime());
		// The failed archive is renamed to "<service>.<current millis>.wsar" inside deploy_failed,
		// so repeated failures of one service do not overwrite each other.
		newFileName =
			new StringBuffer()
				.append(wsarFailDir.getAbsolutePath())
				.append(File.separator)
				.append(deployInfo.getServiceName())
				.append('.')
				.append(sTime)
				.append(".wsar")
				.toString();
		log.error(
			Message.getMessage(
				"ERR_SD_deploy00",
				deployInfo.getServiceName(),
				newFileName),
			ex);
		wsarFailFile = new File(newFileName);
		// When the move fails, the archive is deleted instead. If deletion also fails, a different
		// message is logged and the file stays in the deploy directory.
		if (!wsarFile.renameTo(wsarFailFile))
			if (wsarFile.delete())
				log.error(
					Message.getMessage(
						"ERR_SD_deploy01",
						deployInfo.getServiceName()));
			else
				log.error(
					Message.getMessage(
						"ERR_SD_deploy02",
						deployInfo.getServiceName()));
	}

	/**
	 * 主线程（处理 WSAR 部署）。
	 */
	public synchronized void run()
	{
		long lm = 0;
		DeployInfo deployInfo = null;

		// 集群部署管理器
		DeployManager deployManager = gDeployManager;

		// 循环执行
		while (running)
		{
			// 发布检查间隔
			long checkInterval = DeployManager.getCheckInterval();

			// 检查时间间隔判断
			if (0 < checkInterval)
			{
				// 休息检查间隔时间
				try
				{
					Thread.sleep(checkInterval);
				}
				catch (InterruptedException ex)
				{
					// An interrupt is only logged. The scan still runs and the loop continues
					// while running is true.
					log.error(ex);
				}

				try
				{
					// 部署目录
					File deployDir =
						new File(DeployManager.getDeployDir());

					// WSAR 文件
					File[] wsarFiles = null;

					// 循环器
					Iterator iterator = null;

					// 获得 WSAR 文件列表
					if (null == deployDir)
						continue;
					wsarFiles = deployDir.listFiles(filter);
					if (null == wsarFiles)
						continue;

					// 取得需要监视的服务列表
					for (int i = 0; i < wsarFiles.length; i++)
					{
						// 从 WSAR 文件名里获得服务名
						String wsarFileName = wsarFiles[i].getName();
						String serviceName = wsarFileName.substring(
							0,
							wsarFileName.length() - 5);

						// 放入需要监视的服务列表
						if (null == watchedWSARs.get(serviceName))
						{
							// WSAR 文件发布空间 URL
							URL wsarDeploySpaceUrl = wsarFiles[i].toURL();
							// WSAR 文件工作空间 URL
							URL wsarWorkSpaceURL = new File(
								new File(DeployManager.getWorkingDir()),
								wsarFiles[i].getName()).toURL();

							deployInfo = new DeployInfo();
							deployInfo.setServiceName(serviceName);
							deployInfo.setSource(wsarDeploySpaceUrl);
							deployInfo.setDestination(wsarWorkSpaceURL);
							watchedWSARs.put(serviceName, deployInfo);
						}
					}

					// 判断是否需要部署；是否需要取消部署；是否需要更新部署
					iterator = watchedWSARs.values().iterator();
					while (iterator.hasNext())
					{
						URL url = null;
						File currentFile = null;
						deployInfo = (DeployInfo) iterator.next();

						url = deployInfo.getSource();
						currentFile = new File(url.getPath());
						// 检测到要取消部署的服务
						if (!currentFile.exists())
						{
							// A vanished archive is undeployed and dropped from the watch list
							// only if its service is deployed. Otherwise the entry stays, and a
							// file that reappears later is compared against the stored time.
							if (deployManager
								.isServiceDeployed(deployInfo.getServiceName()))
							{
								// 取消部署
								gDeployManager.undeploy(
									deployInfo.getServiceName());

								// 把该服务的最后更新状态从需要监视的服务列表中删掉
								iterator.remove();
							}
							continue;
						}

						// 获得当前更改时间
						lm = currentFile.lastModified();

						// 检测到要部署的服务
						// 检测到要更新部署的服务
						if (0 == deployInfo.getLastModified()
							|| deployInfo.getLastModified() < lm)
						{
							// 取消部署
							if (deployManager.isServiceDeployed(
								deployInfo.getServiceName()))
								gDeployManager.undeploy(
									deployInfo.getServiceName());

							// 重新发布服务
							log.info(
								Message.getMessage(
									"Info_SD_deploy0",
									deployInfo.getServiceName()));
							gDeployManager.deploy(currentFile);
							// The time is stored only after deploy succeeds. On a DeployException,
							// processDeployException records it instead.
							deployInfo.setLastModified(lm);
						} // 重新发布服务
					} // while
				} // try
				catch (MalformedURLException ex)
				{
					log.error(ex);
				}
				catch (DeployException ex)
				{
					// 处理部署异常
					processDeployException(ex, deployInfo, lm);
				}
				catch (Exception ex)
				{
					log.fatal(ex);
				}
			}
			else
			{
				// Clearing running lets isRunning report that the loop ended because the interval
				// was not positive.
				running = false;
				break;
			}
		}
	}

	/**
	 * 启动服务。
	 */
	public void start()
	{
		// Initial deployment finishes before running is set and the thread starts, so the first
		// pass of run() begins after it.
		initDeploy();
		running = true;
		new Thread(this, "Auto Deployer").start();
	}

	/**
	 * 关闭服务。
	 */
	public void stop()
	{
		// Only clears the flag. The thread exits when the while condition is next checked, after
		// its current sleep and scan.
		running = false;
	}
}
