package org.beltavex.soap.client.handler;

import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * ACTSoap HandlerRegistry
 */
public class HandlerRegistry implements javax.xml.rpc.handler.HandlerRegistry{
	
	HashMap handlerChains = new HashMap();

	/**
	 * 获取相应 Port 绑定名的 Handler 链
	 * @param portName javax.xml.namespace.QName
	 * @return List
	 */
	public List getHandlerChain(QName portName){
		// Asking for an unknown port creates and registers an empty chain. Repeated calls for that
		// port then return the same list.
		// Chains are keyed by the port's local name, the key Call looks them up with.
		List ret = (List)handlerChains.get(null == portName ? null : portName.getLocalPart());
		if(null == ret) {
			ret = new HandlerChain();
			setHandlerChain(portName, ret);
            }
		return ret;
	}

	/**
	 * 使用相应 Port 绑定名设置处理程序链
	 * @param portName javax.xml.namespace.QName portName
	 * @param chain of type java.util.List
	 */
    public void setHandlerChain (QName portName, List chain) {
        handlerChains.put(null == portName ? null : portName.getLocalPart(), chain);
    }
}
