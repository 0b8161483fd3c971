/*
 * Creates Handler instances by class name through the current thread's context class loader and
 * the class's no-argument constructor.
 */
package org.beltavex.soap.client.handler;

public class HandlerFactory{

	protected HandlerFactory(){}

	/**
	 * 根据参数className创建Handler对象
	 * @param className java.lang.String Handler对应的类名
	 * @return org.beltavex.soap.client.handler.Handler 返回Handler对象
	 */
	public Handler createHandler(String className){
		// A null name, an unloadable class, a failed construction or a class that is not a Handler
		// all yield null instead of an exception.
		if (null != className) {
			try{
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				Class clazz = classLoader.loadClass(className);
				return (Handler)clazz.newInstance();
			}catch (Exception ex){
				return null;
			}
		}else return null;
	}

	/**
	 * 获取HandlerFactory实例
	 * @return org.beltavex.soap.client.handler.HandlerFactory 返回HandlerFactory对象
	 */
	public static HandlerFactory newInstance(){
		return new HandlerFactory();
	}
}
