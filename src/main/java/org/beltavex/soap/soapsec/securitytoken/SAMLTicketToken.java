/*
 * Declares an empty class with no fields, constructors or methods.
 */
package org.beltavex.soap.soapsec.securitytoken;

public class SAMLTicketToken {

}
