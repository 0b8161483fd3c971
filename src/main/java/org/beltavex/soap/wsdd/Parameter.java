package org.beltavex.soap.wsdd;

import java.io.Serializable;

import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Element;

/**
 * &lt;Parameter Name="n" Value="v"/&gt;, or a Parameter with structured content (its element is
 * kept for that).
 */
public class Parameter implements Serializable {

  private String name;

  private String value;

  private Element parameterElement;

  Parameter(Element e) {
    parameterElement = e;
    name = e.getAttribute("Name");
    // A Value attribute wins over text content, even when the attribute is empty. With neither,
    // the value is null. Any value is trimmed.
    value = e.hasAttribute("Value") ? e.getAttribute("Value") : XMLUtils.getTextValueOfElement(e);
    if (null != value) {
      value = value.trim();
    }
  }

  public String getName() {
    return name;
  }

  public Element getParameterElement() {
    return parameterElement;
  }

  public String getValue() {
    return value;
  }
}
