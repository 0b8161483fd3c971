package org.beltavex.soap.util;

/**
 * Generates the unique identifiers used for wsu:Id values and nonces.
 */
public class UUID {
  /**
   * A random java.util.UUID. Callers get the UUID object, not its text.
   */
  public static Object generate() {
    return java.util.UUID.randomUUID();
  }
}
