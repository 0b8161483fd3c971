package org.beltavex.soap.server.management;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.SOAPEngineException;
import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdd.Deployment;

/**
 * JMX management bean for the engine; nearly every operation delegates to the ConfigManager,
 * DeployManager or SOAPEngine singletons.
 */
public class EngineManager extends NotificationBroadcasterSupport implements EngineManagerMBean, MBeanRegistration
{
    /** File postfix indicates web service archive file.*/
    private static final String WSAR_FILE_POSTFIX = ".wsar";
    
    /**
     * 部署Web Services
     */
    public void deploy(String serviceName, byte[] src) throws DeployException
    {
        try {
	        String fileName = serviceName + WSAR_FILE_POSTFIX;
	        File sourceFile = new File(fileName);
	        // Keeps the archive name a bare file name: empty names and path separators are
	        // rejected. The getName comparison catches anything File would split into a path; for
	        // "a/b", getName gives "b.wsar", not "a/b.wsar".
	        if (serviceName.length() == 0 || serviceName.indexOf('/') >= 0
	                || serviceName.indexOf('\\') >= 0
	                || !fileName.equals(sourceFile.getName())) {
	            // Thrown here only to reach the bad-service-name branch below.
	            throw new MalformedURLException(serviceName);
	        }
	        // The URL only names the archive; its contents come from src.
	        URL source = sourceFile.toURL();
			ByteArrayInputStream inputData = new ByteArrayInputStream(src);
			DeployManager.getInstance().deploy(source, inputData);
		} catch (DeployException ex) {
			// Rethrown as is so the generic catch below does not wrap it a second time.
			throw ex;
		} catch (MalformedURLException ex1) {
			//bad service name
			throw new DeployException(Message.getMessage(
				"ERR_SD_badServiceName01", serviceName), ex1);
		} catch (Exception ex2) {
			throw new DeployException(ex2);
		}
    }
    
    /**
     * Gets the directory path to configuration files.
     */
    public String getDeployDir() {
        return ConfigManager.getInstance().getDeployPath();
    }

    /**
     * Gets a copy of the map of deployed web service archives.
     */
    public HashMap getDeployedWebServices() {
        HashMap webServicesMap = DeployManager.getInstance().getDeployedWSARs();
        // Shallow clone: callers may change the map without affecting the deployer, but the values
        // are shared.
        return ( HashMap )webServicesMap.clone();
    }
    
    /**
     * Gets Service Provider File Update Interval
     * */
    public long getDeployerUpdateInterval() {
        return ConfigManager.getInstance().getDeployerUpdateInterval();
    }

    /**
     * Gets Soap Engine' Description
     */
    public String getEngineDescription() {
        return ConfigManager.getInstance().getEngineDescription();
    }
    
    /**
     * Gets Soap Engine's name.
     */
    public String getEngineName() {
        return ConfigManager.getInstance().getEngineName();
    }
    
    /**
     * Gets Soap Engine's state.
     */
    public int getEngineState() {
        return SOAPEngine.getInstance().getEngineState();
    }
    
    /**
     * 获取服务器最大处理程序数量
     */
    public int getMaxProcessors() {
        return ConfigManager.getInstance().getMaxProcessors();
    }

    /**
     * Gets the operations of the first port type provided by the service.
     */   
    public List getOperations( String serviceName ) {
        Definition def = getWSDLDefinition( serviceName );
        List ops = new ArrayList();
        // Uses only the first port type in map iteration order. It throws if there are none, or if
        // def is null, which getWSDLDefinition returns on any failure.
        PortType porttype = (PortType)def.getPortTypes().values().iterator().next();
        for( Iterator operations = porttype.getOperations().iterator(); operations.hasNext(); ) {
            Operation operation = (Operation)operations.next();
            ops.add( operation.getName() );
        }
        return ops;
    }

    /**
     * Gets the deployment information in WSDD format.
     */   
    public Deployment getWSDDDeployment(String serviceName) {
        try {
            // Any failure, including an unknown service, is reported as null.
            return DeployManager.getInstance().getWSDDDeployment(serviceName);
        } catch( Exception ex1 ) {}
        return null;
    }

    /**
     * Gets the WSDL Definition of the provided Web Service name.
     */
     public Definition getWSDLDefinition( String serviceName ) {
        try {
            // Any failure along this chain, such as an unknown service, yields null.
            return SOAPEngine.getInstance().getServiceManager().getWebServiceObject( serviceName ).getWSDLDefinition();
        } catch ( Exception ex ) {}
        return null;
     }

    /**
     * Get temporary directory.
     */
    public String getWorkingDir()
    {
        DeployManager dm = DeployManager.getInstance();
        return DeployManager.getWorkingDir();
    }
    
    /**
     * Check the autodeployer status.
     * */
    public boolean isAutoDeployStart() {
        return DeployManager.getInstance().isAutoDeployStart();
    }
    
    /**
     * Checks the service name provided has already been deployed
     */
    public boolean isWebServiceDeployed(String serviceName) {
        return DeployManager.getInstance().isServiceDeployed(serviceName);
    }

    /**
     * Load Soap Engine configuration.
     */
    public void loadEngineConfig()  throws ConfigException
    {
        ConfigManager.getInstance().load();
    }
    
    public void postDeregister() {}
    
    public void postRegister(Boolean stat) {}
    
    public void preDeregister() {}

    /**
     * Called before registration; keeps the given object name.
     */
    public ObjectName preRegister(MBeanServer mBeanServer, ObjectName objectName)
    {
        // Returning the given name keeps it as the registered name.
        return objectName;
    }
   
    /**
     * Save Soap Engine configuration.
     */
    public void saveEngineConfig() throws ConfigException
    {
        ConfigManager.getInstance().save();
    }

    /**
     * Sets the directory of service deployment files.
     */
    public void setDeployDir(String deployPath) throws DeployException {
        try {
	        ConfigManager.getInstance().setDeployPath(deployPath);
		} catch (ConfigException ex) {
			throw new DeployException(ex);
		}
    }
    
    /**
     * Sets the period of checking for new service deployment files
     */
    public void setDeployerUpdateInterval(long interval) {
        try {
	        // Config errors are dropped, so the caller gets no sign that the interval was not set.
	        ConfigManager.getInstance().setDeployerUpdateInterval(interval);
		} catch (ConfigException ex) {
		}
    }

    /**
     * Sets Soap Engine' Description.
     */    
    public void setEngineDescription(String engineDescription)
    {
        ConfigManager.getInstance().setEngineDescription(engineDescription);
    }
    
    /**
     * Sets Soap Engine's name.
     */
    public void setEngineName(String engineName)
    {
        // A null name is ignored and leaves the current name in place.
        if ( null != engineName )
        {
	        try {
		        ConfigManager.getInstance().setEngineName(engineName);
			} catch (ConfigException ex) {
			}
        }
    }
    
    public void setMaxProcessors(int maxProcessors) {
        try {
            ConfigManager.getInstance().setMaxProcessors(maxProcessors);
        } catch (ConfigException ex) {
        }
    }

    /**
     * Sets a Temporary Directory.
     */       
    public void setWorkingDir( String dir ) {
        try {
            DeployManager dm = DeployManager.getInstance();
            dm.setWorkingDir( dir );
        } catch( DeployException ex ) {}
    }
    
    /**
     * Start the deployer
     * */
    public boolean startAutoDeploy() {
        DeployManager.getInstance().startAutoDeploy();
		// Returns the deployer's actual state after the call rather than assuming the start
		// worked.
		return DeployManager.getInstance().isAutoDeployStart();
    }
    
    /**
     * Start Soap Engine.
     * @see org.beltavex.soap.server.SOAPEngine
     */
    public void startEngine() throws SOAPEngineException
    {
        SOAPEngine.getInstance().start(); 
    }

    /**
     * Stop the deployer
     * */
    public boolean stopAutoDeploy() {
        DeployManager.getInstance().stopAutoDeploy();
		// True means the deployer is now stopped.
		return !DeployManager.getInstance().isAutoDeployStart();
    }
    
    /**
     * Stop Soap Engine.
     * @see org.beltavex.soap.server.SOAPEngine
     */
    public void stopEngine() throws SOAPEngineException
    {
        SOAPEngine.getInstance().stop();
    }

    /**
     * Undeploys a SOAP Service.
     * */
    public void undeploy(String serviceName) throws DeployException {
        DeployManager.getInstance().undeploy(serviceName);
    }
}
