package org.beltavex.soap.server.provider;

import java.util.HashMap;
import java.util.Map;

import org.beltavex.soap.util.i18n.Message;

/**
 * Maps provider type names to class names and creates a new provider for each request. Each
 * factory instance owns its own registry.
 */
public class ProviderFactory
{
    static Class javaProviderClass;

    /**
     * Stores class names rather than Class objects, so classes are loaded through the caller's
     * context class loader at creation time.
     */
    private HashMap mProviderRegistryMap = new HashMap(1);

    /**
     * Creates a new instance of ProviderFactory
     */
    private ProviderFactory()
    {
        // add default registry, only java provider is registered
        mProviderRegistryMap.put("java", (
                javaProviderClass != null ? javaProviderClass :
                       (javaProviderClass = ProviderFactory.classForName("org.beltavex.soap.server.provider.JavaProvider"))
                ).getName()
            );
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Provider createProvider(String providerType)
    throws ProviderException
    {
        // get the mapped provider class name first
        String providerName = (String)mProviderRegistryMap.get(providerType);
        if (null == providerName) {
            // the provider type is not defined, throw an exception
            throw new ProviderException(Message.getMessage(
                "unknownProviderType", providerType));
        }
        Provider provider = null;
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class providerImpl = classLoader.loadClass(providerName);
            // Needs a public no-argument constructor. A class that is not a Provider fails the
            // cast and is reported as a new-instance error.
            provider = (Provider)providerImpl.newInstance();
        }
        catch (Exception e) {
            throw new ProviderException(Message.getMessage(
                "newInstanceException", e.getMessage()), e);
        }
        return provider;
    }

    /**
     * Returns the live map, so changes made by callers affect later lookups.
     */
    public Map getProviderRegistryMap()
    {
        return mProviderRegistryMap;
    }

    /**
     * Gets an instance of ProviderFactory
     * @return an instance of ProviderFactory
     */
    public static ProviderFactory newInstance()
    {
        return new ProviderFactory();
    }

    /**
     * Registers a provider
     * @param providerType provider type
     * @param providerClassName name of provider class
     * @throws ProviderException throws if the provider class can not be
     * found.
     */
    public void registerProvider(String providerType, String providerClassName)
    throws ProviderException
    {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Loaded only to check that the class exists; it is not checked to be a Provider, and
            // an existing type name is overwritten.
            classLoader.loadClass(providerClassName);
        }
        catch (ClassNotFoundException ex) {
            throw new ProviderException(Message.getMessage(
                    "javaClassNotFound", ex.getMessage()));
        }
        mProviderRegistryMap.put(providerType, providerClassName);
    }

    /**
     * Removes a provider
     * @param providerType provider type
     */
    public void removeProvider(String providerType)
    throws ProviderException
    {
        // get the mapped provider class name first
        String providerName = (String)mProviderRegistryMap.get(providerType);
        if (null == providerName) {
            // the provider type is not defined, throw an exception
            throw new ProviderException(Message.getMessage(
                "unknownProviderType", providerType));
        }
        // Removing "java" leaves this factory unable to create the default provider.
        mProviderRegistryMap.remove(providerType);
    }
}
