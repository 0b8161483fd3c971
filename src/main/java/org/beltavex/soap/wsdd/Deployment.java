package org.beltavex.soap.wsdd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Element;

/**
 * The deployment descriptor of one service (META-INF/service.xml of a WSAR):
 * <pre>
 * &lt;Deployment&gt;&lt;Service Name="echo"&gt;&lt;WSDL&gt;META-INF/echo.wsdl&lt;/WSDL&gt;
 *   &lt;Transports&gt;&lt;Transport Type="http"&gt;&lt;Parameter Name="URLPattern" Value="/echo"/&gt;&lt;/Transport&gt;&lt;/Transports&gt;
 *   &lt;Provider Type="java"&gt;&lt;Parameter Name="ClassName" Value="x.Echo"/&gt;&lt;/Provider&gt;
 *   &lt;Handlers&gt;&lt;Handler Type="..."&gt;...&lt;/Handler&gt;&lt;/Handlers&gt;   (optional)
 *   &lt;RBAC Type="rbac"&gt;&lt;Parameter Name="RBACConfig"&gt;...&lt;/Parameter&gt;&lt;/RBAC&gt;   (optional)
 * &lt;/Service&gt;&lt;/Deployment&gt;
 * </pre>
 */
public class Deployment implements Serializable {

  /** The archive name, e.g. "echo.wsar", set by the deployer. */
  private String name = null;

  private String serviceName = null;

  /** The WSDL file, relative to the service's working folder. */
  private String wsdlFile = null;

  private Transports transports = null;

  private Provider provider = null;

  private List handlers = new ArrayList();

  private RBAC rbac = null;

  /**
   * Service, Service@Name, a non-blank WSDL and Provider are required, or a WSDDException is
   * thrown. Transports, Handlers and RBAC are optional. name is left null until setName.
   */
  public Deployment(Element root) throws WSDDException {
    Element service = getChild(root, "Service", true);
    serviceName = service.getAttribute("Name");
    // getAttribute returns "" for a missing attribute, so this one check covers both absent and
    // empty.
    if (0 == serviceName.length()) {
      throw new WSDDException(Message.getMessage("ERR_WSDD_missing", "Service@Name"));
    }
    // Gives null when WSDL has no text children, which the next check rejects.
    wsdlFile = XMLUtils.getTextValueOfElement(getChild(service, "WSDL", true));
    if (null == wsdlFile || 0 == wsdlFile.trim().length()) {
      throw new WSDDException(Message.getMessage("ERR_WSDD_missing", "WSDL"));
    }
    wsdlFile = wsdlFile.trim();
    Element e = getChild(service, "Transports", false);
    if (null != e) {
      transports = new Transports(e);
    }
    provider = new Provider(getChild(service, "Provider", true));
    e = getChild(service, "Handlers", false);
    // Handlers with no Handler child gives a null array, and the list stays empty.
    Element[] handlerElements = (null == e) ? null : XMLUtils.getChildElements(e, "Handler");
    for (int i = 0; null != handlerElements && i < handlerElements.length; i++) {
      handlers.add(new Handler(handlerElements[i]));
    }
    e = getChild(service, "RBAC", false);
    if (null != e) {
      // Passes this while the Deployment is still being built. RBAC is read last, so every other
      // field is already set.
      rbac = new RBAC(e, this);
    }
  }

  private static Element getChild(Element parent, String tagName, boolean required)
      throws WSDDException {
    // A null parent is treated as one without children.
    Element[] children = (null == parent) ? null : XMLUtils.getChildElements(parent, tagName);
    if (null == children && required) {
      throw new WSDDException(Message.getMessage("ERR_WSDD_missing", tagName));
    }
    // When a tag is repeated, only the first match is used.
    return (null == children) ? null : children[0];
  }

  /** @return the wsdd Handlers in document order */
  public List getHandlers() {
    // The live list, not a copy.
    return handlers;
  }

  public String getName() {
    return name;
  }

  public Provider getProvider() {
    return provider;
  }

  /** @return the RBAC part, or null when the service has none */
  public RBAC getRBAC() {
    return rbac;
  }

  public String getServiceName() {
    return serviceName;
  }

  public Transports getTransports() {
    return transports;
  }

  public String getWSDLFile() {
    return wsdlFile;
  }

  public void setName(String newName) {
    name = newName;
  }
}
