package org.beltavex.soap.client;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

import org.beltavex.soap.encoding.TypeMappingRegistryImpl;
import org.beltavex.soap.util.i18n.Message;
import org.xml.sax.InputSource;

/**
 * The Service interface, the starting pint of the Jawas, used to get a particular call.
 */

public class Service implements javax.xml.rpc.Service
{
    /**
     * The BindingService of this service, binded to the one in wsdl file.
     */
	private javax.wsdl.Service bindingService = null;
	static Class remoteClass;
	static Class rpcServiceClass;
	static Class rpcStubClass;

    /**
     * The WSDL of this serivce, imported from the wsdl document refered in the
     * construction method.
     */
	private Definition def = null;
	private HandlerRegistry handlReg;
    /**
     * The QName of this service, binding to the BindingService, given in the
     * construction method.
     */
	private QName serviceName = null;

    /**
     * The TypeMappingRegistry of this serivce.
     */
	private TypeMappingRegistry typeMapReg;

    /**
     * The URL of the wsdl document of this Service.
     */
	private URL wsdlLocation = null;

    /**
     * The constructor with the specific information already known, including
     * the location of the WSDL document and the name of this service, used by
     * the ServiceFactory.
     * 
     * @param wsdlDocLocation
     *            The location pointing to the WSDL document.
     * @param servicename
     *            The QName of this service, given by user, with target
     *            namespace indicated by the wsdl document.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    protected Service(URL wsdlDocLocation, QName servicename) throws ServiceException
    {
        // The registries are created before the argument checks so that they exist in every
        // constructor.
        typeMapReg = new TypeMappingRegistryImpl();
        this.handlReg = new org.beltavex.soap.client.handler.HandlerRegistry();
        if (null == wsdlDocLocation)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noWSDL"));
        }

        if (null == servicename)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceName"));
        }
        this.serviceName = servicename;

        this.wsdlLocation = wsdlDocLocation;

        InputStream is = null;
        try
        {
            is = this.wsdlLocation.openStream();
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            // The WSDL is parsed from the opened stream with its location as base URI, so relative
            // imports in the document are resolved against its location.
            this.def = reader.readWSDL(this.wsdlLocation.toString(), new InputSource(is));
            // Lookup is by the full QName; if the WSDL has no such service, bindingService stays
            // null and the port methods later throw.
            this.bindingService = this.def.getService(this.serviceName);
        }
        catch (WSDLException e)
        {
            throw new ServiceException(e);
        }
        catch (IOException e)
        {
            throw new ServiceException(e);
        }
        finally 
        {
        	// The stream is closed even on failure; a close failure is also reported as
        	// ServiceException.
        	if (null != is)
        	{
        		try
				{
					is.close();
				}
				catch (IOException ex)
				{
					throw new ServiceException(ex);
				}
        	}
		}
    }

    /**
     * The constructor with only the name of this service known, used by the
     * ServiceFactory.
     * 
     * @param servicename
     *            The QName of this service, given by user.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the service name is missing.
     */
    protected Service(QName servicename) throws ServiceException
    {
        typeMapReg = new TypeMappingRegistryImpl();
        this.handlReg = new org.beltavex.soap.client.handler.HandlerRegistry();
        if (null == servicename)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceName"));
        }
        this.serviceName = servicename;
    }

    /**
     * Just for the service to be created.
     */
    protected Service()
    {
        typeMapReg = new TypeMappingRegistryImpl();
        this.handlReg = new org.beltavex.soap.client.handler.HandlerRegistry();
    }

    /**
     * Loads a class by name, turning a missing class into an error.
     * 
     * @param className
     *            The fully qualified name of the class.
     * @return The loaded class.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Construct the call associated with port and operation.
     * 
     * @param portName
     *            The name of the port for specifying the bind of the proxy.
     * @param operationName
     *            The name of the operation of the remote method to be invoked.
     * @return The call constructed from the parameters.
     * @see javax.xml.rpc.Service#createCall(QName, QName)
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the port or operation name is
     *             missing.
     */
    public final javax.xml.rpc.Call createCall(QName portName, String operationName) throws ServiceException
    {
        if ((null == portName) || (null == operationName))
        {
            throw new ServiceException(Message.getMessage("ERR_Service_nullPortOrOpeName"));
        }
        // Without a WSDL the operation gets an empty namespace.
        String targetNS = "";
        if (null != this.def)
        {
            targetNS = this.def.getTargetNamespace();
        }

        QName opeName = new QName(targetNS, operationName);
        return createCall(portName, opeName);
    }

    /**
     * Construct the call associated with port and operation.
     * 
     * @param portName
     *            The name of the port for specifying the bind of the proxy.
     * @param operationName
     *            The name of the operation of the remote method to be invoked.
     * @return The call constructed from the parameters.
     * @see javax.xml.rpc.Service#createCall(QName, String)
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final javax.xml.rpc.Call createCall(QName portName, QName operationName) throws ServiceException
    {
        Call call;
        call = (Call) createCall();
        if (portName != null)
        {
            call.setPortName(portName);
        }
        if (operationName != null)
        {
            call.setOperationName(operationName);
        }
        return call;
    }

    /**
     * Construct the call associated with port and operation.
     * 
     * @param portName
     *            The name of the port for specifying the bind of the proxy.
     * @return The call constructed from the parameters.
     * @see javax.xml.rpc.Service#createCall(QName, String)
     * @see javax.xml.rpc.Service#createCall(QName, QName)
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final javax.xml.rpc.Call createCall(QName portName) throws ServiceException
    {
        Call call;
        call = (Call) createCall();
        if (portName != null)
        {
            call.setPortName(portName);
        }
        return call;
    }

    /**
     * Construct the call, used when you don't know the target beforehand.
     * 
     * @return The call constructed.
     * @see javax.xml.rpc.Service#createCall(QName, String)
     * @see javax.xml.rpc.Service#createCall(QName, QName)
     * @see javax.xml.rpc.Service#createCall(QName)
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final javax.xml.rpc.Call createCall() throws ServiceException
    {
        return new Call(this);
    }

    /**
     * This function is used to get the BindingService.
     * 
     * @return The BindingService of this Service.
     */
    public final javax.wsdl.Service getBindingService()
    {
        return this.bindingService;
    }

    /**
     * Get a list of the operations corresponding to a port in this Service.
     * 
     * @param portName
     *            The name of the port which is asked by the user.
     * @return An array with all the operation names of the port named by
     *         portName to be constructed.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final javax.xml.rpc.Call[] getCalls(QName portName) throws ServiceException
    {
        if (null == portName)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_nullPortName"));
        }
        // Ports are keyed by local name only, so the namespace of portName is ignored.
        Port port = this.bindingService.getPort(portName.getLocalPart());
        if (null == port)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noWSDLInfo"));
        }
        Binding binding = port.getBinding();
        if (null == binding)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noWSDLInfo"));
        }

        List operationList = binding.getBindingOperations();
        int size = operationList.size();
        javax.xml.rpc.Call[] calls = new javax.xml.rpc.Call[size];

        // The calls are collected in order of the binding operations and then copied into the
        // array of the same size.
        List tmpVector = new Vector(size);
        for (int i = 0; i < size; i++)
        {
            BindingOperation oper = (BindingOperation) operationList.get(i);
            javax.xml.rpc.Call call = createCall(portName, oper.getName());
            tmpVector.add(call);
        }
        tmpVector.toArray(calls);
        return calls;
    }

    /**
     * This function is used to get the wsdl definition of this service.
     * 
     * @return The Definition of this Service.
     */
    public final Definition getDefinition()
    {
        return this.def;
    }

    /**
     * This function is used to get the dynamic proxy.
     * 
     * @param serviceEndpointAdd
     *            The endpoint address of the target to be invoked.
     * @param portName
     *            The name of the port which the the operation to be invoked
     *            belongs to, maybe be null.
     * @param serviceEndpointInterface
     *            The interface that the class of the dynamic proxy to be
     *            created implements.
     * @return The proxy to the endpoint given.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the interface is not valid.
     */
    protected final Remote getDynamicProxy(String serviceEndpointAdd, QName portName, Class serviceEndpointInterface) throws ServiceException
    {
        Remote ret = null;
        if (!serviceEndpointInterface.isInterface())
        {
            throw new ServiceException(Message.getMessage("ERR_Service_invalidClassSet", serviceEndpointInterface.getName()));
        }
        // The endpoint interface must extend java.rmi.Remote, since the proxy is returned as
        // Remote.
        if (!((remoteClass == null) ? (remoteClass = classForName("java.rmi.Remote")) : remoteClass).isAssignableFrom(serviceEndpointInterface))
        {
            throw new ServiceException(Message.getMessage("ERR_Service_invalidClassExtention", serviceEndpointInterface.getName()));
        }
        Call call = null;
        if (null == portName)
        {
            call = (Call) createCall();
        }
        else
        {
            call = (Call) createCall(portName);
        }
        if (null != serviceEndpointAdd)
        {
            call.setTargetEndpointAddress(serviceEndpointAdd);
        }
        ClientProxy handler = new ClientProxy(call);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The proxy implements javax.xml.rpc.Stub as well as the endpoint interface, so the
        // _setProperty family is handled by ClientProxy.invoke.
        ret = (Remote) Proxy.newProxyInstance(loader, new Class[] { (rpcStubClass == null) ? (rpcStubClass = classForName("javax.xml.rpc.Stub")) : rpcStubClass, serviceEndpointInterface }, handler);
        return ret;

    }
    
    public final HandlerRegistry getHandlerRegistry()
	{
		return handlReg;
	}

    /**
     * This method is used to get a proxy associated with the specific interface.
     * 
     * @param serviceEndpointInterface
     *            The interface that the class of the dynamic proxy to be
     *            created implements.
     * @return The created proxy.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final Remote getPort(Class serviceEndpointInterface) throws ServiceException
    {
        if (null == serviceEndpointInterface)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceInterface"));
        }
        Remote ret = null;

        QName portName = null;
        if (null != this.bindingService)
        {
            Map ports = this.bindingService.getPorts();
            if (0 != ports.size())
            {
                // Prefer the port named after the simple name of the interface.
                String className = serviceEndpointInterface.getName();
                int index = -1;
                index = className.lastIndexOf(".");
                if (-1 != index)
                {
                    className = className.substring(index + 1, className.length());
                }
                Port port = (Port) ports.get(className);
                if (null != port)
                {
                    portName = new QName("", port.getName());
                }
                else
                {
                    portName = new QName("", ((Port) ports.values().iterator().next()).getName());
                }
            }
            // With zero ports portName stays null, and the two-argument getPort then throws.
            ret = getPort(portName, serviceEndpointInterface);
            return ret;
        }
        else
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noBindingService"));
        }
    }

    /**
     * This method is used to get a proxy associated with the port name and the
     * interface.
     * 
     * @param portName
     *            The name of the port which the the operation to be invoked
     *            belongs to, required.
     * @param serviceEndpointInterface
     *            The interface that the class of the dynamic proxy to be
     *            created implements.
     * @return The created proxy.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException
    {
        Remote ret = null;
        if (null == portName)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_nullPortName"));
        }
        if (null == serviceEndpointInterface)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceInterface"));
        }
        if (null == this.bindingService)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noBindingService"));
        }
        if (null == this.bindingService.getPort(portName.getLocalPart()))
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noPort"));
        }

        String serviceEndpointAdd = null;
        Port tmpPort = this.bindingService.getPort(portName.getLocalPart());
        List portList = tmpPort.getExtensibilityElements();
        if (null == portList)
        {
            throw new ServiceException(Message.getMessage("ERR_Call_noPortListErr"));
        }
        int size = portList.size();
        // Only the first SOAPAddress extensibility element is used; if none exists the address
        // stays null and no endpoint is set.
        for (int i = 0; i < size; i++)
        {
            Object tmpObject = portList.get(i);
            if (tmpObject instanceof SOAPAddress)
            {
                serviceEndpointAdd = ((SOAPAddress) tmpObject).getLocationURI();
                break;
            }
        }

        // A generated stub is preferred, and a dynamic proxy is used only when no stub can be
        // built.
        ret = getStub(portName, serviceEndpointInterface);
        if (null == ret)
        {
            ret = getDynamicProxy(serviceEndpointAdd, portName, serviceEndpointInterface);
        }
        else
        {
            ((Stub) ret)._setProperty("javax.xml.rpc.service.endpoint.address", serviceEndpointAdd);
        }
        return ret;
    }

    /**
     * This method is used to get all the ports in the BindingService.
     * 
     * @return The list of all the ports.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the wsdl file is not ready or
     *             invalid.
     */
    public final Iterator getPorts() throws ServiceException
    {
        if (null == this.bindingService)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_noBindingService"));
        }
        Iterator portNames = this.bindingService.getPorts().keySet().iterator();

        if (null == portNames)
            return null;
        List ret = new ArrayList(this.bindingService.getPorts().size());
        while (portNames.hasNext())
        {
            // Port names become QNames with an empty namespace.
            ret.add(new QName((String)portNames.next()));
        }
        return ret.iterator();
    }

    /**
     * This function is used to get the QName of this service.
     * 
     * @return The QName of this service.
     */
    public final QName getServiceName()
    {
        return this.serviceName;
    }

    /**
     * This function is used to get the static stub of the interface.
     * 
     * @param portName
     *            The name of the port shall be bound to the stub.
     * @param serviceEndpointInterface
     *            The interface the stub implements.
     * @return The stub got, or null if no fitting stub can be created.
     */
    protected final Remote getStub(QName portName, Class serviceEndpointInterface)
    {
        try
        {
            String interfaceName = serviceEndpointInterface.getName();
            Class stubClass = null;
            int index = -1;
            index = interfaceName.lastIndexOf(".");
            if (-1 != index)
            {
                interfaceName = interfaceName.substring(index + 1, interfaceName.length());
            }

            // The stub class is the one WSDL2Java writes beside the interface: com.x.Echo gives
            // com.x.Echo_Stub.
            interfaceName =   serviceEndpointInterface.getName() + '_' + "Stub";
            stubClass = Class.forName(interfaceName, true, serviceEndpointInterface.getClassLoader());
            if (!serviceEndpointInterface.isAssignableFrom(stubClass))
            {
                return null;
            }

            // The stub must have a public no-argument constructor, as WSDL2Java writes it.
            Class[] formalArgs = {};
            Object[] actualArgs = {};
            Constructor ctor = null;

            ctor = stubClass.getConstructor(formalArgs);
            if (null == ctor)
            {
                return null;
            }
            Stub stub = null;
            stub = (Stub) ctor.newInstance(actualArgs);
            stub.setPortName(portName);
            return (Remote) stub;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * This function is used to get the TypeMappingRegistry of this service.
     * 
     * @return The TypeMappingRegistry of this service.
     */
    public final TypeMappingRegistry getTypeMappingRegistry()
    {
        return this.typeMapReg;
    }

    /**
     * This function is used to get the location of the wsdl document of this
     * service.
     * 
     * @return The location of the wsdl document of this service.
     */
    public final URL getWSDLDocumentLocation()
    {
        return this.wsdlLocation;
    }

    /**
     * Set the typemap to the service, the tyepmap will be registered in the
     * typemap registry.
     * 
     * @param encodingStyleURI
     *            The URI of the encoding style URI to associate with the
     *            given mapping, such as "http://schemas.xmlsoap.org/soap/encoding/"
     *            for SOAP encoding.
     * @param value
     *            The typemapping to be registered, associated with the URI.
     * @throws javax.xml.rpc.ServiceException
     *             An exception indicating that the URI or the typemapping is
     *             missing.
     */
    public void setTypeMapping(String encodingStyleURI, TypeMapping value) throws ServiceException
    {
        if (null == encodingStyleURI)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_nullEncStyle"));
        }
        if (null == value)
        {
            throw new ServiceException(Message.getMessage("ERR_Service_nullTypeMapping"));
        }

        // The mapping replaces any earlier one registered for the same encoding style URI only as
        // the registry decides; both arguments must be non-null.
        this.typeMapReg.register(encodingStyleURI, value);
    }

}
