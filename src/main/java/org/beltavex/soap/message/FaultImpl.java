/*
 * Abstract SOAP fault body element that manages a single detail child. Subclasses give the detail
 * element's name and class. Looking a detail up can change the tree, because a plain element with
 * the detail name is swapped for a proper Detail.
 */
package org.beltavex.soap.message;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.util.i18n.Message;

/**
 * abstract class of SOAP fault
 * 
 */
public abstract class FaultImpl extends BodyElementImpl implements SOAPFault {

	protected FaultImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}

	/**
	 * Uses the same lookup as getDetail, so the duplicate check may already convert a plain
	 * element.
	 */
	public final Detail addDetail() throws SOAPException {
		if (null != getDetail())
			throw new SOAPException(Message.getMessage("SAAJ_E_FAULT_DETAIL_EXIST"));
		Detail detail = createDetail();
		appendChild(detail);
		return detail;
	}
	
	protected abstract Detail createDetail();
	
	protected Detail findDetail() {
		Detail detail;
		// A plain element with the detail name, as when parsed, is replaced in place by a new
		// Detail that takes its attributes and children.
		SOAPElement oldDetail = _getFirstChildElement(getDetailName());
		if (null == oldDetail) {
			detail = null;
		} else if (oldDetail instanceof Detail) {
			detail = (Detail) oldDetail;
		} else {
			detail = createDetail();
			ElementImpl._replaceWith(oldDetail, detail);
		}
		return detail;
	}
	
	protected abstract Name getDetailName();

	public final Detail getDetail() {
		return findDetail();
	}
	
}
