/*
 * Maps RBAC type names to class names and creates RBAC objects by loading the mapped class through
 * the current thread's context class loader. Each factory has its own registry, preloaded with
 * "rbac" mapped to RBAC. registerRBAC adds or replaces entries after checking that the class
 * loads, createRBAC instantiates the mapped class, and removeRBAC drops an entry. Factories are
 * obtained only through newInstance, because the constructor is private.
 */
package org.beltavex.soap.server.rbac;

import java.util.HashMap;
import java.util.Map;

import org.beltavex.soap.util.i18n.Message;

public class RBACFactory
{
    /** 注册表 */
    private HashMap mRBACRegistryMap = new HashMap(1);

    /**
     * 构造函数，内建注册表添加缺省RBAC定义
     */
    private RBACFactory() {
        // The default type, so createRBAC("rbac") works without registration.
        mRBACRegistryMap.put("rbac", RBAC.class.getName());
    }

    /**
     * 根据类型名创建RBAC。缺省支持
     * <b>rbac</b>类型。
     *
     * @param rbacType RBAC类型的名称
     *
     * @return RBAC
     */
    public RBAC createRBAC( String rbacType ) throws RBACHandlerException {
        // Unknown types, null included, fail before any class loading.
        String rbacName = (String)mRBACRegistryMap.get(rbacType);

        if( null == rbacName ) {
            throw new RBACHandlerException(
                    Message.getMessage("unknownRBACType", rbacType));
        }

        RBAC rbac = null;

        try {
            ClassLoader classLoader =
                Thread.currentThread().getContextClassLoader();

            Class rbacImpl = classLoader.loadClass(rbacName);

            // Needs an accessible no-argument constructor. A loaded class that is not RBAC or a
            // subclass fails the cast, and that failure is rewrapped with the cause's message.
            rbac = (RBAC) rbacImpl.newInstance();

            return rbac;
        }
        catch ( Exception e ) {
            throw new RBACHandlerException(
                    Message.getMessage("newInstanceException", e.getMessage()));
        }
    }

    /**
     * 取得当前注册表
     *
     * @return 注册表
     */
    public Map getRBACRegistryMap() {
        // Returns the live map, so edits through it change what later createRBAC calls resolve.
        return mRBACRegistryMap;
    }

    /**
     * 新建RBAC工厂
     *
     * @return RBAC工厂对象
     */
    public static RBACFactory newInstance() {
        // Every call yields a separate factory, so registrations made on one are not seen by
        // another.
        return new RBACFactory();
    }

    /**
     * 向注册表注册新的RBAC。
     *
     * @param rbacType     RBAC类型名称
     * @param rbacClassName RBAC类名
     */
    public void registerRBAC(String rbacType, String rbacClassName) throws RBACHandlerException {
        if (null == rbacType || null == rbacClassName) {
            throw new RBACHandlerException(Message.getMessage("ERR_TP_NullArgument"));
        }

        try {
            ClassLoader classLoader =
                Thread.currentThread().getContextClassLoader();

            // The class is only loaded as a check, not instantiated; a class that is not an RBAC
            // passes here and fails later in createRBAC.
            classLoader.loadClass(rbacClassName);
        } catch (ClassNotFoundException ex) {
            throw new RBACHandlerException(
                    Message.getMessage("ClassNotFound", ex.getMessage()));
        }

        // An existing type is overwritten with the new class name.
        mRBACRegistryMap.put(rbacType, rbacClassName);
    }

    /**
     * 将某个给定类型删除
     *
     * @param rbacType 类型名称
     */
    public void removeRBAC( String rbacType ) throws RBACHandlerException {
        String rbacName = (String)mRBACRegistryMap.get(rbacType);

        if ( null == rbacName ) {
            throw
                new RBACHandlerException(
                    Message.getMessage("unknownRBACType", rbacType));
        }

        // Removing "rbac" leaves the factory with no default type.
        mRBACRegistryMap.remove(rbacType);
    }
}
