/*
 * Holds an opaque ticket string as a security token. The parsing constructor takes the text of the
 * first Ticket element found under the given element, or an empty string if there is none.
 * Otherwise the ticket is set through setTicketString. toElement writes it back as a ticket-token
 * element with an Id attribute and a single Ticket child.
 */
package org.beltavex.soap.soapsec.securitytoken;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TicketToken extends SecurityToken {
    
    /**
     * Id written by toElement whenever wsuId is null or empty.
     */
    private static String DefaultSTId = "TicketToken";
    
    /**
     * Stays null after the no-argument constructor until setTicketString is called, and toElement
     * throws while it is null.
     */
    private String TicketString = null;
    
    public TicketToken(Element eToken) {
        // DOM getAttribute returns an empty string when Id is absent, so wsuId becomes "" rather
        // than null, and toElement then writes the default Id.
        wsuId = eToken.getAttribute("Id");
        
        //获取Ticket
        NodeList ticketList = eToken.getElementsByTagNameNS(
                                        "http://act.buaa.edu.cn/soap/soapsec", 
                                        "Ticket");
        // getElementsByTagNameNS searches all descendants, not only direct children, and only the
        // first match is used.
        if (ticketList != null && ticketList.getLength() > 0) {
            Element ticket = (Element) ticketList.item(0);
            TicketString = XMLUtils.getTextValueOfElement(ticket);
        } else
            TicketString = "";
    }
    
    public TicketToken() {
        
    }

    public String getTicketString() {
        return TicketString;
    }

    public void setTicketString(String ticket) {
        this.TicketString = ticket;
    }

    @Override
    public Element toElement(Document doc) throws SOAPException {
        // The qualified name is built as prefix, colon, local part from the constant QName.
        Element eTicket = doc.createElementNS(Constants.Q_ELEM_TICKETTOKEN.getNamespaceURI(), Constants.Q_ELEM_TICKETTOKEN.getPrefix() + ":" + Constants.Q_ELEM_TICKETTOKEN.getLocalPart());

        //添加ID
        if (wsuId == null || wsuId.length() == 0)
            eTicket.setAttribute("Id", DefaultSTId);
        else
            eTicket.setAttribute("Id", wsuId);

        //添加Ticket
        if(null == TicketString)
            throw new SOAPException("wsse:InvalidSecurityToken", "TicketToken's content can not be null.");
        Element ticket = doc.createElementNS(Constants.Q_ELEM_TICKET.getNamespaceURI(), Constants.Q_ELEM_TICKET.getPrefix() + ":" + Constants.Q_ELEM_TICKET.getLocalPart());
        ticket.appendChild(doc.createTextNode(TicketString));
        
        // The newline text nodes around the Ticket child only lay out the output.
        eTicket.appendChild(doc.createTextNode("\n"));
        eTicket.appendChild(ticket);
        eTicket.appendChild(doc.createTextNode("\n"));
        
        return eTicket;
    }    
}
