package org.beltavex.rbac;

/**
 * Raised by the RBAC runtime when an RBAC function is refused or fails.
 */
public class RBACException extends RuntimeException {
  /**
   * Unchecked, so RBAC functions declare no throws clause.
   */
  public RBACException(String msg) {
    super(msg);
  }
}
