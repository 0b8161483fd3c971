package org.beltavex.soap.wsdd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Element;

/**
 * The Transports of the deployment descriptor.
 */
public class Transports implements Serializable {

  private List transports = new ArrayList();

  Transports(Element e) {
    // Transport children match by qualified or local name. When there are none, the list stays
    // empty rather than null.
    Element[] transportElements = XMLUtils.getChildElements(e, "Transport");
    for (int i = 0; null != transportElements && i < transportElements.length; i++) {
      transports.add(new Transport(transportElements[i]));
    }
  }

  /** @return the wsdd Transports in document order */
  public List getAllTransport() {
    // The live list, not a copy.
    return transports;
  }
}
