/*
 * Keeps an ordered list of HandlerInfo entries next to a map from each entry to a handler
 * instance, which is created and initialised when the entry is added. The overridden list methods
 * keep the list and the map in step, and those that take elements reject anything that is not a
 * HandlerInfo. Requests pass through the handlers in list order, while responses and faults pass
 * in reverse order. A handler returning false stops the pass, and the chain returns false.
 */
package org.beltavex.soap.client.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

import org.beltavex.soap.util.i18n.Message;

public class HandlerChain extends ArrayList
        implements javax.xml.rpc.handler.HandlerChain{

    /**
     * Roles are only stored and returned here; the handler passes do not read them.
     */
    private String[] _roles = null;

    /**
     * Maps each HandlerInfo in the list to its initialised Handler; adding the same HandlerInfo
     * twice leaves one entry, so both list positions share the newer handler.
     */
    private HashMap handlers = new HashMap();

    /**
	 * 构造函数
	 */
    protected HandlerChain(){ }

    /**
	 * 在相应位置添加 HandlerInfo 类
	 * @param index int index 位置
	 * @param handlerInfo Object handlerInfo 要添加的 handlerInfo 类
	 */
    public void add(int index, Object handlerInfo){
		if(!(handlerInfo instanceof HandlerInfo))
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        // The entry is placed in the list before its handler is built; a missing handler class or
        // a failure during instantiation or init is rethrown as JAXRPCException.
        super.add(index, handlerInfo);
        Class handlerClass = ((HandlerInfo)handlerInfo).getHandlerClass();
		if(null == handlerClass)
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
		Object handler = null;
		try{
			// This overload instantiates the class directly through its no-argument constructor,
			// whereas add(Object) loads it by name through HandlerFactory.
			handler = handlerClass.newInstance();
			((Handler)handler).init((HandlerInfo)handlerInfo);
			}
        catch(Exception e)
        	{throw new JAXRPCException(e);}
	    handlers.put(handlerInfo, handler);
    }

    /**
	 * 添加 HandlerInfo 类
	 * @param handlerInfo Object handlerInfo
	 * @return boolean
	 */
    public boolean add(Object handlerInfo){
		if(!(handlerInfo instanceof HandlerInfo))
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        super.add(handlerInfo);
        Class handlerClass = ((HandlerInfo)handlerInfo).getHandlerClass();
		if(null == handlerClass)
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
		Handler handler = null;
		try{
			// HandlerFactory resolves the class name through the thread's context class loader, so
			// the handler may come from a different loader than handlerClass.
			handler = HandlerFactory.newInstance().createHandler(handlerClass.getName());
			handler.init((HandlerInfo)handlerInfo);
			}
        catch(Exception e)
        	{throw new JAXRPCException(e);}

	    handlers.put(handlerInfo, handler);
		return true;
    }

    /**
	 * 添加 Collection c
	 * @param index int index
	 * @param c Collection c
	 * @return boolean
	 */
    public boolean addAll(int index, Collection c)
    {
		// All elements are type-checked before anything is inserted, so a non-HandlerInfo element
		// leaves the chain unchanged.
		Iterator ite = c.iterator();
		int tmpSize = c.size();
		for(int i = 0; i < tmpSize; i++){
			if(!(ite.next() instanceof HandlerInfo))
				throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
		}
        super.addAll(index, c);
		ite = c.iterator();
		try{
			tmpSize = c.size();
			for(int i = 0; i < tmpSize; i++){
				Object handlerInfo = (Object)ite.next();
				Class handlerClass = ((HandlerInfo)handlerInfo).getHandlerClass();
				if(null == handlerClass)
					throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
				Object handler = null;
				handler = handlerClass.newInstance();
				((Handler)handler).init((HandlerInfo)handlerInfo);
		        handlers.put(handlerInfo, handler);
			}
		}
        catch(Exception e)
        	{throw new JAXRPCException(e);}

		return true;
    }

    /**
	 * 添加 Collection c
	 * @param c Collection c
	 * @return boolean
	 */
	public boolean addAll(Collection c)
	{
		// Same two-step scheme as the indexed addAll: check every element, append them all, then
		// create and initialise one handler for each.
		Iterator ite = c.iterator();
		int tmpSize = c.size();
		for(int i = 0; i < tmpSize; i++){
			if(!(ite.next() instanceof HandlerInfo))
				throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
		}
		super.addAll(c);
		ite = c.iterator();
		try{
			tmpSize = c.size();
			for(int i = 0; i < tmpSize; i++){
				Object handlerInfo = (Object)ite.next();
				Class handlerClass = ((HandlerInfo)handlerInfo).getHandlerClass();
				if(null == handlerClass)
					throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
				Object handler = null;
				handler = handlerClass.newInstance();
				((Handler)handler).init((HandlerInfo)handlerInfo);
		        handlers.put(handlerInfo, handler);
			}
		}
        catch(Exception e)
        	{throw new JAXRPCException(e);}
		return true;
	}


    /**
	 * 清除所有 HandlerInfo 类
	 */
	public void clear(){
		// Clearing the list alone would leave handlers behind in the map, so both are emptied
		// together.
		super.clear();
		handlers.clear();
    }

   /**
	 * 释放已索引的所有处理程序的所有资源
	 */
	public void destroy(){
		// Each handler's cleanup runs in list order, then clear empties both the list and the map.
		int tmpSize = this.size();
		for(int i = 0; i < tmpSize; i++){
			HandlerInfo handlerInfo = (HandlerInfo)this.get(i);
			Handler handler = (Handler)handlers.get(handlerInfo);
			handler.cleanup();
		}
        this.clear();
    }

	/**
	 * 获取SOAPActor角色的集合
	 * @return _roles
	 */
    public String[] getRoles(){
        return _roles;
    }

	 /**
	  * 处理一个 SOAP 错误的生命周期
     * @param context of type javax.xml.rpc.handler.MessageContext
     * @return boolean
	  */
	public boolean handleFault(javax.xml.rpc.handler.MessageContext context){
		org.beltavex.soap.client.MessageContext msgContext = (org.beltavex.soap.client.MessageContext)context;
		// Faults walk the list from last to first, like responses; for three handlers the order is
		// index 2, 1, 0.
		int endIndex = this.size()-1;
		for(int i = endIndex; 0 <=  i; i--){
			HandlerInfo handlerInfo = (HandlerInfo)this.get(i);
			Handler handler = null;
            handler = (Handler)handlers.get(handlerInfo);
            // Exceptions from a fault handler are ignored and the pass moves on to the next
            // handler; only a false return ends it early.
            try{
                if(false == handler.handleFault(msgContext))
                    return false;
                }
            catch(Exception e){}
        }
        return true;
	}

    /**
	 * 处理一个 SOAP 请求的生命周期
     * @param context javax.xml.rpc.handler.MessageContext
     * @return boolean
	 */
    public boolean handleRequest(javax.xml.rpc.handler.MessageContext context){
        // The context must be this library's client MessageContext; any other implementation fails
        // the cast with ClassCastException.
        org.beltavex.soap.client.MessageContext msgContext = (org.beltavex.soap.client.MessageContext)context;
        int tmpSize = this.size();
        for(int i = 0; i < tmpSize; i++){
            HandlerInfo handlerInfo = (HandlerInfo)this.get(i);
            Handler handler = null;
            handler = (Handler)handlers.get(handlerInfo);
            // Unchecked exceptions pass through unchanged while checked ones are wrapped in
            // JAXRPCException, so callers see only unchecked exceptions.
            try{
                if(false == handler.handleRequest(msgContext))
                    return false;
            }
            catch(RuntimeException e){
                throw e;
            }
            catch(Exception e){
                throw new JAXRPCException(e);
            }
        }
        return true;
    }

    /**
	 * 处理一个 SOAP 响应的生命周期
     * @param context of type javax.xml.rpc.handler.MessageContext
     * @return boolean
	 */
   public boolean handleResponse(javax.xml.rpc.handler.MessageContext context){
		org.beltavex.soap.client.MessageContext msgContext = (org.beltavex.soap.client.MessageContext)context;
		int endIndex = this.size()-1;
		// Responses visit handlers in reverse list order, so the handler that saw the request
		// first sees the response last.
		for(int i = endIndex; 0 <= i; i--){
			HandlerInfo handlerInfo = (HandlerInfo)this.get(i);
			Handler handler = null;
            handler = (Handler)handlers.get(handlerInfo);
            try{
                if(false == handler.handleResponse(msgContext))
                    return false;
                }
            catch(RuntimeException e){
                throw e;
            }
            catch(Exception e){
                throw new JAXRPCException(e);
            }
        }
        return true;
	}

    /**
	 * 初始化配置数据
     * @param map config of type java.util.Map
	 */
    public void init(Map map){ }

    /**
	 * 删除相应 HandlerInfo 类
	 * @param handlerInfo Object handlerInfo
	 * @return boolean
	 */
    public boolean remove(Object handlerInfo) {
		if(!(handlerInfo instanceof HandlerInfo))
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        // Returns true even when the chain did not contain the entry.
        super.remove(handlerInfo);
		handlers.remove(handlerInfo);
        return true;
    }

    /**
	 * 删除相应位置的 HandlerInfo 类
     * @param index of type int
     * @return return element.
	 */
    public Object remove(int index)
    {
        // The removed element, a HandlerInfo, is also the key of its handler in the map.
        Object ret = super.remove(index);
		handlers.remove(ret);
		return ret;
    }

    /**
	 * 删除相应的 Collection
     * @param c Collection
     * @return boolean
	 */
    public boolean removeAll(Collection c)
    {
		Iterator ite = c.iterator();
		int tmpSize = c.size();
		for(int i = 0; i < tmpSize; i++){
			if(!(ite.next() instanceof HandlerInfo))
				throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
		}
        super.removeAll(c);
		ite = c.iterator();
		tmpSize = c.size();
		for(int i = 0; i < tmpSize; i++){
			Object handlerInfo = (Object)ite.next();
			handlers.remove(handlerInfo);
		}
        return true;
    }

    /**
	 * 在创建的列表中保留相应 Collection 元素
     * @param c Collection
     * @return boolean
	 */
    public boolean retainAll(Collection c)
    {
		Iterator ite = c.iterator();
		int tmpSize = c.size();
		for(int i = 0; i < tmpSize; i++){
			if(!(ite.next() instanceof HandlerInfo))
				throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
		}
       super.retainAll(c);
       ite = c.iterator();
       tmpSize = c.size();
       // The map is rebuilt with one entry per element of c, each taking the handler already
       // stored for that element; handlers of dropped entries are discarded without cleanup.
       HashMap tmpHandlers = new HashMap(tmpSize);
       for(int i = 0; i < tmpSize; i++){
			Object handlerInfo = (Object)ite.next();
			Object handler = handlers.get(handlerInfo);
			tmpHandlers.put(handlerInfo, handler);
	   }
	   handlers = tmpHandlers;
	   return true;
    }

    /**
	 * 设置相应位置的 HandlerInfo 元素
	 * @param index int index 位置
	 * @param handlerInfo Object handlerInfo
     * @return the element previously at this position.
	 */
    public Object set(int index, Object handlerInfo) {
		if(!(handlerInfo instanceof HandlerInfo))
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        // The replaced entry's handler is dropped from the map before the new handler is created,
        // and the previous HandlerInfo is returned.
        Object ret = super.set(index, handlerInfo);
		handlers.remove(ret);
		Class handlerClass = ((HandlerInfo)handlerInfo).getHandlerClass();
		if(null == handlerClass)
			throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
		Object handler = null;
		try{
			handler = handlerClass.newInstance();
			((Handler)handler).init((HandlerInfo)handlerInfo);
			}
        catch(Exception e)
        	{throw new JAXRPCException(e);}
	    handlers.put(handlerInfo, handler);
		return ret;
    }

    /**
	 * 设置未理解的 SOAP 角色
     * @param roles of type String[]
	 */
    public void setRoles(String[] roles) {
        this._roles = roles;
    }
}
