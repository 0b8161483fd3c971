package org.beltavex.soap.wsdd;

import org.w3c.dom.Element;

/**
 * A Handler of the deployment descriptor: its Type and Parameters.
 */
public class Handler extends WSDDElement {

  /**
   * Type and Parameters are read by WSDDElement. Handler adds nothing of its own.
   */
  Handler(Element e) {
    super(e);
  }
}
