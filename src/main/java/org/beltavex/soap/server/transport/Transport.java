package org.beltavex.soap.server.transport;

import org.beltavex.soap.server.MessageContext;

/**
 * Transports are created by TransportFactory through a no-argument constructor, so an
 * implementation needs one; process fills the request side and postProcess writes the response.
 */
public interface Transport {
	/**
	 * Writes the response message of the message context back through the transport.
	 */
	public void postProcess(TransportContext reqCtx, MessageContext msgCtx)
	throws TransportException;
	/**
	 * Reads the transport-specific request data into the message context.
	 * When HTTP, the context carries an HttpServletRequest instance.
	 */
	public void process(TransportContext reqCtx, MessageContext msgCtx) throws TransportException;
}
