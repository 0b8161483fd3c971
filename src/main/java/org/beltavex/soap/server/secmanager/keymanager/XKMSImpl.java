package org.beltavex.soap.server.secmanager.keymanager;

/**
 * This class has no members and implements no interface, KeyDevice included.
 */
public class XKMSImpl {
}
