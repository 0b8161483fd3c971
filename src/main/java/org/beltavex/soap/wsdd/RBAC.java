package org.beltavex.soap.wsdd;

import org.w3c.dom.Element;

/**
 * The RBAC part of the deployment descriptor: its Type and the RBACConfig Parameter.
 */
public class RBAC extends WSDDElement {

  private Deployment deployment;

  /**
   * Keeps the owning Deployment, which is not fully built yet when this runs.
   */
  RBAC(Element e, Deployment newDeployment) {
    super(e);
    deployment = newDeployment;
  }

  public Deployment getDeployment() {
    return deployment;
  }
}
