package org.beltavex.soap.server;

/**
 * A server that hosts the SOAP engine.
 */
public interface WSServer {

	/**
	 * Loads the configuration, starts the engine and deploys the services.
	 */
	public void init();
}
