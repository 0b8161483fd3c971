/*
 * Opens an InputStream for a URI resolved against an optional base URI, handling the file and http
 * schemes and returning null for other schemes. process checks for file first, then http. Each
 * handler resolves the URI again, drops its fragment and opens a file or URL connection. HTTP
 * requests can use a proxy set through setHttpProxy; the proxy host and port are written into
 * JVM-wide system properties for the duration of the request and restored afterwards.
 */
package org.beltavex.xdsec.extension.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.beltavex.xdsec.core.exception.ResourceResolverException;
import org.beltavex.xdsec.util.JavaUtils;
import org.apache.xml.utils.URI;

public class URIProcessorImpl
    implements URIProcessor
{
    /**
     * HTTP proxy host名称.
     */
    private String proxyHost = null;

    /**
     * HTTP proxy port号.
     */
    private String proxyPort = null;

    /**
     * HTTP proxy 用户名.
     */
    private String proxyUser = null;

    /**
     * HTTP proxy 密码.
     */
    private String proxyPass = null;

    /**
     * Resolves uri against baseURI when a base is given, so a relative uri inherits the base's
     * scheme. The scheme must equal http exactly, so https and HTTP do not match.
     */
    private boolean isHTTP(String uri,String baseURI) {
        URI uriNew = null;
        try {
            if (baseURI != null && baseURI != "") {
                uriNew = new URI(new URI(baseURI), uri);
            }
            else{
                uriNew = new URI(uri);
            }
            if(!uriNew.getScheme().equals("http")){
                return false;
            }
            else{
                return true;
            }
        } catch (URI.MalformedURIException ex) {
            return false;
        }
    }

    /**
     * Resolves the same way as isHTTP, but here every exception, not only a malformed URI, yields
     * false.
     */
    private boolean isLocalFile(String uri,String baseURI) {

        try {
            URI uriNew = (baseURI != null && baseURI != "")
                ? new URI(new URI(baseURI),uri) : new URI(uri);
            if(!uriNew.getScheme().equals("file")){
                return false;
            }
            else{
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * <b>[功能描述]：</b><br>
     * 根据uri和baseURI的内容，返回相应的输入流.
     *
     * @param uri URI属性的nodeValue，为合法的url-path（去掉了最后#以及随后的部分）
     * @param baseURI 签名文档的基准URI
     * @return 从uri指向的对象中根据相对地址baseURI获得的输入流，协议不支持时为null
     * @throws ResourceResolverException when something goes wrong
     */
    public InputStream process(String uri,String baseURI)
            throws ResourceResolverException{

// 1. 根据uri 和 baseURI确定uri的完整URl地址，再根据URl地址的不同格式得到InputStream
        if (isLocalFile(uri,baseURI)) {
            return processLocalFile(uri,baseURI);
        } else if (isHTTP(uri,baseURI)) {
            return processHTTP(uri,baseURI);
        } else {
            return null;
        }
    }
    /**
     *  <br>&nbsp;&nbsp;根据完整的URL地址，返回相应的输入流.
     *   <br>&nbsp;&nbsp;(1)假设url指示地址为xxx.xml#xxx, 那么InputStream的目标url地址为url在#之前的部分
     *
     * @param  uri URI attribute
     * @param  baseURI the Base URI used for the resolution of the encoded URI
     * @return the URI处的输入流
     * @throws ResourceResolverException when something goes wrong
     */
    protected InputStream processHTTP(String uri,String baseURI)
            throws ResourceResolverException {

        try {

            boolean useProxy = false;
            // A proxy is used only when both host and port are set; a user and password alone have
            // no effect.
            if (proxyHost != null && proxyPort != null) {
                useProxy = true;
            }

            // save the default

            String oldProxySet = (String) System.getProperties().get
                ("http.proxySet");
            // The current JVM-wide values are captured so the finally block can put them back. A
            // property that was absent is captured as null and later removed.
            String oldProxyHost = (String) System.getProperties().get
                ("http.proxyHost");
            String oldProxyPort = (String) System.getProperties().get
                ("http.proxyPort");

            boolean switchBackProxy = useProxy;

            if (useProxy) {
                // While set, these system properties affect every HTTP connection in the JVM, not
                // just this one.
                System.getProperties().put("http.proxySet", "true");
                System.getProperties().put("http.proxyHost", proxyHost);
                System.getProperties().put("http.proxyPort", proxyPort);
            }
            try {
            URI uriNew = null;
            if (baseURI != null && baseURI != "") {
                uriNew = new URI(new URI(baseURI), uri);
            }
            else{
                uriNew = new URI(uri);
            }
            // A copy without the fragment is used, so only the document part of the URI is
            // requested.
            URI uriNewNoFrag = new URI(uriNew);
            uriNewNoFrag.setFragment(null);
            URL url = new URL(uriNewNoFrag.toString());
            URLConnection urlConnection = url.openConnection();
            if ((proxyUser != null) && (proxyPass != null)) {

                // Proxy credentials are user:pass in Base64; for user a and password b the header
                // value is Basic YTpi.
                String password = proxyUser + ":" + proxyPass;

                String encodedPassword = JavaUtils.Base64Encode(password.getBytes());

                urlConnection.setRequestProperty("Proxy-Authorization",
                                              "Basic " + encodedPassword);
            }
            urlConnection.getHeaderField("Content-Type");
            urlConnection.getHeaderField("Content-Length");
            InputStream result = urlConnection.getInputStream();
            return result;
            } finally {
            // Restoring in finally puts the old properties back whether opening the stream
            // succeeded or threw.
            if (switchBackProxy) {
                restoreProperty("http.proxySet", oldProxySet);
                restoreProperty("http.proxyHost", oldProxyHost);
                restoreProperty("http.proxyPort", oldProxyPort);
            }
            }

        } catch (MalformedURLException ex) {
            throw new ResourceResolverException("generic.EmptyMessage");
        } catch (IOException ex) {
            throw new ResourceResolverException("generic.EmptyMessage");
        }
    }
    /** <br>&nbsp;&nbsp;根据完整的URL地址，返回相应的输入流.
    <br>&nbsp;&nbsp;该URL地址（注意不会出现URL参数）形式一般为:
    <br>&nbsp;&nbsp;(1)假设url指示地址为xxx.xml#xxx, 那么InputStream的目标url地址为url在#之前的部分
     *
     * @param uri URI attribute
     * @param baseURI the Base URI used for the resolution of the encoded URI
     * @return 文件输入流
     * @throws ResourceResolverException when something goes wrong
     */
    protected InputStream processLocalFile(String uri, String baseURI)
            throws ResourceResolverException {

        try {

            // The fragment is removed before mapping to a file name, so a#b reads file a.
            URI uriNew = (baseURI != null && baseURI != "")
                ? new URI(new URI(baseURI),uri) : new URI(uri);
            URI uriNewNoFrag = new URI(uriNew);
            uriNewNoFrag.setFragment(null);
            String fileName = translateUriToFilename(uriNewNoFrag.toString());
            FileInputStream result= new FileInputStream(fileName);
            return result;
        } catch (Exception ex) {
            // Any failure, such as a missing file, becomes a ResourceResolverException with an
            // empty message.
            throw new ResourceResolverException("");
        }
    }

    /**
     * 设置代理.
     *
     * @param host Host名字.
     * @param port Port号.
     * @param username  用户名.
     * @param pwd  密码.
     */
    public void setHttpProxy(String host, String port, String username, String pwd)
    {
        // These settings apply to later processHTTP calls on this instance; a null host or port
        // turns the proxy off.
        proxyHost = host;
        proxyPort = port;
        proxyUser = username;
        proxyPass = pwd;
    }

    /**
     * 设置代理.
     *
     * @param host Host名字.
     * @param port Port号.
     */
    public void setHttpProxy(String host, String port) {
        setHttpProxy(host, port, null, null);
    }

    private static void restoreProperty(String key, String value) {
        // A value that was absent must be removed rather than written back, because Properties
        // rejects null values.
        if (value == null) {
            System.getProperties().remove(key);
        } else {
            System.getProperties().put(key, value);
        }
    }

    private static String translateUriToFilename(String uri) {
        // Drops the first six characters, the prefix file:/, so file:/C:/data/a.xml becomes
        // C:/data/a.xml.
        String subStr = uri.substring("file:/".length());
        subStr.replace('/', File.separatorChar);
        return subStr;
    }
}
