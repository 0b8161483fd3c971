package org.beltavex.soap.wsdd;

import java.io.Serializable;
import java.util.HashMap;

import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Element;

/**
 * A descriptor part with a Type attribute and Parameter children (Transport, Provider, Handler,
 * RBAC).
 */
public class WSDDElement implements Serializable {

  private String type;

  private HashMap parameters = new HashMap();

  WSDDElement(Element e) {
    // A missing Type gives "".
    type = e.getAttribute("Type");
    Element[] parameterElements = XMLUtils.getChildElements(e, "Parameter");
    for (int i = 0; null != parameterElements && i < parameterElements.length; i++) {
      Parameter parameter = new Parameter(parameterElements[i]);
      // A later Parameter with the same Name replaces an earlier one. A Parameter without a Name
      // is stored under "".
      parameters.put(parameter.getName(), parameter);
    }
  }

  /** @return the named parameter, or null when it is absent */
  public Parameter getParameter(String name) {
    return (Parameter) parameters.get(name);
  }

  /** @return the factory key of this part, e.g. "http" or "java" */
  public String getType() {
    return type;
  }
}
