/*
 * Models a WS-Security utility Timestamp with optional Created and Expires times. It can be parsed
 * from an existing element, where the first child of each kind is read and unparsable text raises
 * a client fault. It can also be built fresh with a generated Id. toElement adds the time children
 * below the element the superclass creates, and isExpired compares the expiry with the current
 * clock.
 */
package org.beltavex.soap.soapsec;

import java.util.Date;
import java.util.Vector;

import org.beltavex.soap.util.TimeUtil;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Timestamp extends SOAPSecurityElement
{
	private Date Created = null;
	private Date Expires = null;

	public Timestamp(Element elmTimestamp)
		throws SOAPException
	{
		super(elmTimestamp);
		Vector Createds = XMLUtils.getChildElementsByNS(
			elmTimestamp, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Created");

		//获得Timestamp的Created部分，取第一个
		if (!Createds.isEmpty())
		{
			Element elmCreated = (Element) Createds.firstElement();
			String sCreated = XMLUtils.getTextValueOfElement(elmCreated);
			Created = TimeUtil.parseTimeStamp(sCreated);
			if (Created == null)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "时间戳格式错误");
			}
		}

		// This local Vector shadows the Expires field, which is why the field is assigned through
		// this.Expires below.
		Vector Expires = XMLUtils.getChildElementsByNS(
			elmTimestamp, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Expires");

		//获得Timestamp的Expires部分，该部分可以没有
		if (!Expires.isEmpty())
		{
			Element elmExpires = (Element) Expires.firstElement();
			String sExpires = XMLUtils.getTextValueOfElement(elmExpires);
			this.Expires = TimeUtil.parseTimeStamp(sExpires);
			if (this.Expires == null)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "时间戳格式错误");
			}
		}
	}

	/**
	 * The period is in milliseconds and is added to the current time; for example, 300000 makes
	 * the timestamp expire five minutes after creation.
	 */
	public Timestamp(long expirePeriod)
	{
		this();

		Created = new Date();
		Expires = new Date(Created.getTime() + expirePeriod);
	}

	public Timestamp()
	{
		prefix = "wsu";
		namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/utility";
		localName = "Timestamp";
		// A new random Id is created for each new Timestamp so that a signature reference can
		// point at it.
		wsuId = "Id-" + UUID.generate().toString();
	}

	public Date getCreated()
	{
		return Created;
	}

	public Date getExpires()
	{
		return Expires;
	}

	public boolean isExpired()
	{
		if (Expires != null)
		{
			// A timestamp with no Expires never counts as expired, and one that expires exactly
			// now does not count as expired either.
			return Expires.before(new Date());
		} else
		{
			return false;
		}
	}

	public void setCreated(Date createdTime)
	{
		Created = createdTime;
	}

	public void setExpires(Date expiresTime)
	{
		Expires = expiresTime;
	}

	public Element toElement(Document doc)
		throws SOAPException
	{
		Element elmTimestamp = super.toElement(doc);
		if (Created != null)
		{
			Element elmCreated = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility",
				"wsu:Created");
			Text txtCreated = doc.createTextNode(TimeUtil.getTimeStamp(Created));
			elmCreated.appendChild(txtCreated);
			elmTimestamp.appendChild(elmCreated);
		}

		if (Expires != null)
		{
			Element elmExpires = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility",
				"wsu:Expires");
			Text txtExpires = doc.createTextNode(TimeUtil.getTimeStamp(Expires));
			elmExpires.appendChild(txtExpires);
			elmTimestamp.appendChild(elmExpires);
		}

		// The built element is kept in the inherited field for later calls.
		element = elmTimestamp;
		return elmTimestamp;
	}

}
