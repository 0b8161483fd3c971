/*
 * Checks that Message.getMessage formats a known key with its arguments and returns an unknown key
 * unchanged as the message.
 */
package org.beltavex.soap.util.i18n;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageTest {

  @Test
  public void formatsKnownKeyAndReturnsUnknownKeyAsItself() {
    assertEquals("Invalid property value type: expected java.lang.String, got java.lang.Integer",
        Message.getMessage("ERR_Call_invPropValType", "java.lang.String", "java.lang.Integer"));
    assertEquals("No Operation requested.", Message.getMessage("No Operation requested."));
  }
}
