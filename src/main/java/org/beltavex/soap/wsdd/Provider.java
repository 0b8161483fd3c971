package org.beltavex.soap.wsdd;

import org.w3c.dom.Element;

/**
 * A Provider of the deployment descriptor: its Type and Parameters.
 */
public class Provider extends WSDDElement {

  /**
   * Type and Parameters are read by WSDDElement. Provider adds nothing of its own.
   */
  Provider(Element e) {
    super(e);
  }
}
