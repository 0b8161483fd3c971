package org.beltavex.soap.wsdd;

import org.w3c.dom.Element;

/**
 * A Transport of the deployment descriptor: its Type and Parameters.
 */
public class Transport extends WSDDElement {

  /**
   * Type and Parameters are read by WSDDElement. Transport adds nothing of its own.
   */
  Transport(Element e) {
    super(e);
  }
}
