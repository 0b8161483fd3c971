/*
 * Implements the SOAP 1.1 fault element and its faultcode, faultstring and faultactor children.
 * Each getter and setter first runs a find method. It takes the first child with the matching name
 * and, if that child is not already of the typed 1.1 class, swaps in a new typed element in its
 * place. Getters then return null when no such child exists. Setters reuse the found child, or
 * append a new one, before setting its value, so repeated calls update one element rather than
 * adding more.
 */
package org.beltavex.soap.message.ver1_1;

import java.util.Locale;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.ElementImpl;
import org.beltavex.soap.message.FaultImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.util.i18n.Message;

public class Fault1_1Impl extends FaultImpl
{
	public Fault1_1Impl(SOAPDocumentImpl ownerDocument, String prefix)
	{
		super(ownerDocument, NameImpl.createFault1_1Name(prefix));
        // These are set after super returns. The field initializers of codeName and stringName
        // also run only after the superclass constructor, so all four name fields are still null
        // while FaultImpl's constructor runs.
        actorName = NameImpl.FAULT_ACTOR_11_NAME;
        detailName = NameImpl.FAULT_DETAIL_11_NAME;
	}

    /*******************************************************************************************
     *
     * When an existing child element is not of the expected class, we rip out the old element
     *    and insert a new one of the expected class in its place
     *
     *******************************************************************************************/

    private final FaultActor1_1Impl convertToFaultActor(SOAPElement oldEle)
    {
        // Null means no matching child and passes straight through. An element already of the
        // typed class is returned as is. Any other element is replaced in the tree by a newly
        // constructed FaultActor1_1Impl, which is returned.
        if (null == oldEle)
            return null;
        else if (oldEle instanceof FaultActor1_1Impl)
            return (FaultActor1_1Impl)oldEle;
        else
        {
            FaultActor1_1Impl actor =
                new FaultActor1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            ElementImpl._replaceWith(oldEle, actor);
            return actor;
        }
    }

    private final FaultCode1_1Impl convertToFaultCode(SOAPElement oldEle)
    {
        // Same three cases as convertToFaultActor, for the faultcode child.
        if (null == oldEle)
            return null;
        else if (oldEle instanceof FaultCode1_1Impl)
            return (FaultCode1_1Impl)oldEle;
        else
        {
            FaultCode1_1Impl faultCode =
                new FaultCode1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            ElementImpl._replaceWith(oldEle, faultCode);
            return faultCode;
        }
    }

    private final FaultString1_1Impl convertToFaultString(SOAPElement oldEle)
    {
        // Same three cases as convertToFaultActor, for the faultstring child.
        if (null == oldEle)
            return null;
        else if (oldEle instanceof FaultString1_1Impl)
            return (FaultString1_1Impl)oldEle;
        else
        {
            FaultString1_1Impl faultStr =
                new FaultString1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            ElementImpl._replaceWith(oldEle, faultStr);
            return faultStr;
        }
    }

    /*******************************************************************************************
     *
     * The creation step of any SOAP objects should not be bypassed
     *
     *******************************************************************************************/

    protected Detail createDetail()
    {
        // Uses the one-argument Detail1_1Impl constructor and its fixed name, not a prefixed one.
        return (new Detail1_1Impl((SOAPDocumentImpl) getOwnerDocument()));
    }

    protected FaultActor1_1Impl findFaultActor()
    {
        return convertToFaultActor(_getFirstChildElement(actorName));
    }

    protected FaultCode1_1Impl findFaultCode()
    {
        return convertToFaultCode(_getFirstChildElement(codeName));
    }

    protected FaultString1_1Impl findFaultString()
    {
        return convertToFaultString(_getFirstChildElement(stringName));
    }

	/*******************************************************************************************
	 *
	 * These are delegate methods in SOAP 1.1
	 *
	 *******************************************************************************************/
    protected Name getDetailName()
	{
		return detailName;
	}

    public String getFaultActor()
    {
        final FaultActor1_1Impl actor = findFaultActor();
        // Null means no faultactor child exists; reading never creates one.
        return null == actor ? null : actor.getFaultActorValue();
    }

    public String getFaultCode()
    {
        final FaultCode1_1Impl code = findFaultCode();
        return null == code ? null : code.getFaultCodeValue();
    }

    public Name getFaultCodeAsName()
    {
        final FaultCode1_1Impl code = findFaultCode();
        return null == code ? null : code.getFaultCodeAsName();
    }

    public String getFaultString()
    {
        final FaultString1_1Impl faultStr = findFaultString();
        return null == faultStr ? null : faultStr.getFaultStringValue();
    }

    public Locale getFaultStringLocale()
    {
        final FaultString1_1Impl faultStr = findFaultString();
        // The locale is read from the faultstring element itself and is null when no such element
        // exists.
        return null == faultStr ? null : faultStr.getLocale();
    }

    /*******************************************************************************************
     *
     * When the user invokes methods like <code>setFaultActor</code>, she wants to set the
     *    content of the element, not creating a new element. So the existing element is reused
     *    and a new one is only appended when none is present
     *
     *******************************************************************************************/

    public void setFaultActor(String faultActor) throws SOAPException
    {
        // The lookup may replace an untyped child as described above, so the value is set on a
        // FaultActor1_1Impl that is in the tree.
        FaultActor1_1Impl actor = findFaultActor();
        if (null == actor)
        {
            actor = new FaultActor1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            // A new child is appended after all existing children of the fault.
            appendChild(actor);
        }

        actor.setFaultActorValue(faultActor);
    }

    public void setFaultCode(Name faultCodeQName) throws SOAPException
    {
        FaultCode1_1Impl code = findFaultCode();
        if (null == code)
        {
            code = new FaultCode1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            appendChild(code);
        }

        // The Name is stored as its qualified-name text; a Name with prefix env and local name
        // Server is written as env:Server.
        code.setFaultCodeValue(faultCodeQName);
    }

    public void setFaultCode(String faultCode) throws SOAPException
    {
        FaultCode1_1Impl code = findFaultCode();
        if (null == code)
        {
            code = new FaultCode1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            appendChild(code);
        }

        code.setFaultCodeValue(faultCode);
    }

	public void setFaultString(String faultString, Locale locale) throws SOAPException
	{
		FaultString1_1Impl faultStr = findFaultString();
        if (null == faultStr)
        {
            faultStr = new FaultString1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            appendChild(faultStr);
        }

        faultStr.setFaultStringValue(faultString, locale);
	}

	public void setFaultString(String faultString) throws SOAPException
	{
        // Null is rejected before any lookup, so a failed call leaves the children untouched.
        if (null == faultString)
            throw new IllegalArgumentException(Message.getMessage("SAAJ_E_NULL_ARG"));

        FaultString1_1Impl faultStr = findFaultString();
        if (null == faultStr)
        {
            faultStr = new FaultString1_1Impl((SOAPDocumentImpl)getOwnerDocument());
            appendChild(faultStr);
        }

        faultStr.setFaultStringValue(faultString);
	}

    // Names of the SOAP 1.1 child elements of <fault>

    private Name actorName;

    /**
     * codeName and stringName get their values here, while actorName and detailName are assigned
     * in the constructor.
     */
    private Name codeName = NameImpl.FAULT_CODE11_NAME;

    private Name detailName;

    private Name stringName = NameImpl.FAULT_STRING11_NAME;
}
