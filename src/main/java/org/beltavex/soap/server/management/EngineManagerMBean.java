/*
 * Declares the JMX standard MBean interface that EngineManager implements: deploying and
 * undeploying service archives, reading and changing engine settings, querying deployed services
 * and their WSDL, and starting or stopping the engine and auto-deployer.
 */
package org.beltavex.soap.server.management;

import java.util.HashMap;
import java.util.List;

import javax.wsdl.Definition;

import org.beltavex.soap.server.SOAPEngineException;
import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.wsdd.Deployment;

public interface EngineManagerMBean
{
	//MBean Name
	public static final String	OBJECT_NAME 				= "ACT:service=ACTSOAPEngine";

	/**
	 * The name must be non-empty and contain no slash or backslash; the bytes are deployed as the
	 * archive serviceName plus .wsar.
	 */
	public void deploy(String serviceName, byte[] src) throws DeployException;
	public String getDeployDir();
	public HashMap getDeployedWebServices();
	public long getDeployerUpdateInterval();
	public String getEngineDescription();
	public String getEngineName();
	public int getEngineState();
	/**
	 * 获取服务器最大处理程序数量
	 */
	public int getMaxProcessors();
    /**
     * Lists operation names from only the first port type in the service's WSDL.
     */
    public List getOperations(String serviceName);
	public Deployment getWSDDDeployment(String serviceName);
	/**
	 * Like getWSDDDeployment, returns null instead of throwing when the lookup fails.
	 */
	public Definition getWSDLDefinition(String serviceName);
	public String getWorkingDir();
	public boolean isAutoDeployStart();
	public boolean isWebServiceDeployed(String serviceName);
	public void loadEngineConfig() throws ConfigException;
	public void saveEngineConfig() throws ConfigException;
	public void setDeployDir(String deployPath) throws DeployException;
	public void setDeployerUpdateInterval(long interval);
	public void setEngineDescription(String engineDescription);
	public void setEngineName(String engineName);
	
	public void setMaxProcessors(int maxProcessors);
	
	public void setWorkingDir(String dir) throws DeployException;
	/**
	 * Returns the deployer's running state, read again after the start call.
	 */
	public boolean startAutoDeploy();
	public void startEngine() throws SOAPEngineException;
	public boolean stopAutoDeploy();
	public void stopEngine() throws SOAPEngineException;
	public void undeploy(String serviceName) throws DeployException;
}
