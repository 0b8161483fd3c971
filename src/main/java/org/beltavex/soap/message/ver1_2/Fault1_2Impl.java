package org.beltavex.soap.message.ver1_2;

import java.util.Locale;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * implement SOAPFault using SOAP v1.2 .
 */
public class Fault1_2Impl extends FaultImpl
{
  /**
   * These child fields are caches only; each getter and setter reloads them from the DOM first, so
   * edits made straight to the tree are still seen.
   */
  private FaultCode1_2Impl code;
  
  /**
   * All child names use the fault's own prefix, so children created here share that prefix.
   */
  private Name codeName, reasonName, nodeName, roleName, detailName;
  
  private FaultNode1_2Impl node;
  
  private FaultReason1_2Impl reason;
  
  private FaultRole1_2Impl role;  
  
  /**
   * create SOAPFault of SOAP v1.2 .
   * 
   * @param ownerDocument owner document
   * @param prefix prefix of this element
   */
  public Fault1_2Impl (SOAPDocumentImpl ownerDocument, String prefix)
  {
    super(ownerDocument, NameImpl.createFault1_2Name(prefix));
    codeName = NameImpl.createFaultCode1_2Name(prefix);
    reasonName = NameImpl.createFaultReason1_2Name(prefix);
    nodeName = NameImpl.createFaultNode1_2Name(prefix);
    roleName = NameImpl.createFaultRole1_2Name(prefix);
    detailName = NameImpl.createFaultDetail1_2Name(prefix);
  }
  
  protected Detail createDetail()
  {
    return new Detail1_2Impl((SOAPDocumentImpl)
      getOwnerDocument(), getPrefix());
  }
  
  protected Name getDetailName()
  {
    return detailName;
  }
  
  /**
   * return fault node (Fault Actor in SOAP v1.1). if not set (optinal),
   * return null.
   */
  public String getFaultActor ()
  {
    // Reloads first, since the node child may have been added or removed since the last call.
    initFaultNode();
    return node == null ? null : node.getFaultNodeValue();
  }
  /**
   * return fault code (mandatory). if not set, return null.
   */
  public String getFaultCode ()
  {
    initFaultCode();
    // A fault read from input may have no Code element even though SOAP requires one.
    if (null == this.code) return null;
    return this.code.getFaultCodeValue();
  }
  
  /**
   * return fault code (mandatory). if not set, return null.
   */
  public Name getFaultCodeAsName ()
  {
    initFaultCode();
    // The namespace of the code prefix is resolved by the code element.
    return code == null ? null : code.getFaultCodeAsName();
  }
  
  /**
   * return fault reason (mandatory). if not set, return null.
   */
  public String getFaultString ()
  {
    initFaultReason();
    // Returns only the first Text of the Reason; any other languages are ignored.
    return this.reason == null ? null : reason.getFaultReasonValue();
  }
  
  /**
   * return locale of fault reason (optional). if not set, return null.
   */
  public Locale getFaultStringLocale ()
  {
    initFaultReason();
    // Reads the locale from that same first Text's xml:lang.
    return this.reason == null ? null : reason.getLocale();
  }
  
  /**
   * initialize fault code. <code>this.code</code> refers to null if code is
   * absent.
   */
  protected void initFaultCode ()
  {
    // The cast fails with ClassCastException if the first child of that name was built as another
    // element class.
    this.code = (FaultCode1_2Impl) _getFirstChildElement(codeName);
  }
  
  protected void initFaultNode ()
  {
    this.node = (FaultNode1_2Impl) _getFirstChildElement(nodeName);
  }
  
  protected void initFaultReason ()
  {
    this.reason = (FaultReason1_2Impl) _getFirstChildElement(reasonName);
  }
  
  protected void initFaultRole ()
  {
    this.role = (FaultRole1_2Impl) _getFirstChildElement(roleName);
  }
  
  /**
   * set uri of the endpoint to which fault occurred. (optional)
   */
  public void setFaultActor (String actor) throws SOAPException
  {
    // The SOAP 1.1 actor maps to the 1.2 Node element here; the Role element is not used for it.
    initFaultNode();
    if (null == this.node)
    {
      this.node = new FaultNode1_2Impl((SOAPDocumentImpl)
        this.getOwnerDocument(), this.getPrefix());
      // A new child is appended at the end, so its place among the siblings depends on call order.
      appendChild(this.node);
    }
    this.node.setFaultNodeValue(actor);
  }
  /**
   * set fault code.
   * @param faultCodeQName fault code in Name type. 
   */
  public void setFaultCode (Name faultCodeQName) throws SOAPException
  {
    initFaultCode();
    if (null == this.code)
    {
      // Created at most once; later calls reuse the first Code and replace its Value.
      this.code = new FaultCode1_2Impl((SOAPDocumentImpl)
        this.getOwnerDocument(), this.getPrefix());
      this.appendChild(this.code);
    }
    // Stores the qualified name in prefix:local form; the prefix is not declared here.
    this.code.setFaultCodeValue(faultCodeQName);
  }  
  
  /**
   * set fault code.
   * @param faultCode fault code in QName-like string.
   */
  public void setFaultCode (String faultCode) throws SOAPException
  {
    initFaultCode();
    if (null == this.code)
    {
      this.code = new FaultCode1_2Impl((SOAPDocumentImpl)
        this.getOwnerDocument(), this.getPrefix());
      this.appendChild(this.code);
    }
    this.code.setFaultCodeValue(faultCode);
  }
  
  /**
   * set fault reason in this locale. if there is already a fault reason,
   * overwrite its first text.
   * 
   * @param faulstReason fault reason
   * @param locale locale
   */
  public void setFaultString (String faulstReason, Locale locale)
    throws SOAPException
  {
    initFaultReason();
    if (null == this.reason)
    {
      // Created only when missing, so repeated calls never add a second Reason.
      this.reason = new FaultReason1_2Impl ((SOAPDocumentImpl)
        this.getOwnerDocument(), this.getPrefix());      
      appendChild(this.reason);
    }
    // Replaces the first Text and its language; it never adds a Text for another language.
    this.reason.setFaultReasonValue(faulstReason, locale);
  }
  
  /**
   * set fault reason. if no reason text exists yet, the default locale
   * is used.
   * @param faultReason fault reason string.
   */
  public void setFaultString (String faultReason) throws SOAPException
  {
    initFaultReason();
    if (null == this.reason)
    {
      this.reason = new FaultReason1_2Impl ((SOAPDocumentImpl)
        this.getOwnerDocument(), this.getPrefix());
      appendChild(this.reason);
    }
    // Changes only the text, so an existing xml:lang is kept.
    this.reason.setFaultReasonValue(faultReason);
  }
}
