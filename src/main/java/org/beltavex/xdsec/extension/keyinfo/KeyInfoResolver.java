/*
 * Resolves a Key from a KeyInfo element by passing each child to the processor for its local name
 * and stopping at the first non-null key. KeyName and KeyValue processors are created on first use
 * from class names in Constant, and X509Data falls back to X509DataProcessorImpl. The MGMT, PGP,
 * RetrievalMethod and SPKI processors answer only once they are set through their setters.
 * Children with other names, and text children, go to the processors registered with
 * addKeyProcessor, which are tried in the order they were added.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class KeyInfoResolver {
	
	/**
	 * Processors for unrecognized children, in registration order; null until the first
	 * addKeyProcessor call, and a processor added twice is tried twice.
	 */
	private Vector keyProcessors;
	private KeyNameProcessor keynameProcessor;
	private KeyValueProcessor keyvalueProcessor;
	private MGMTDataProcessor mgmtProcessor;
	private PGPDataProcessor pgpProcessor;
	private RetrievalMethodProcessor retProcessor;
	private SPKIDataProcessor spkiProcessor;
	private X509DataProcessor x509Processor;

	public void addKeyProcessor(KeyProcessor t) {
		if (keyProcessors == null){
			keyProcessors = new Vector();
		}
		keyProcessors.add(t);
	}
	
	
	/**
	 * Returns the first non-null key from the registered processors; if none are registered or
	 * none answers, the result is null.
	 */
	private Key processAny(Node nodeKey, boolean ispublic)
		throws InvalidKeyException,NoSuchAlgorithmException {		
		if (keyProcessors != null) {
			for (int i=0;i<keyProcessors.size();i++){
				KeyProcessor processor = (KeyProcessor)keyProcessors.elementAt(i);
				Key rtn = processor.getKey(nodeKey, ispublic);
				if (rtn != null){
					return rtn;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * This method handles any <code>&lt;KeyInfo></code> element
	 */

	public Key processKeyInfo(Element keyInfo, boolean ispublic) {

		Key key = null;
		Log.setMsg("KeyInfo.processKeyInfo, in ...");

		// Any exception from a processor, including one for invalid key data, ends the whole walk
		// and yields null, so no later child is tried after a failing one.
		try {
			NodeList nodeKeys =  keyInfo.getChildNodes();
			// Example: with a KeyName child followed by an X509Data child, a null from the KeyName
			// processor leaves key null and the X509Data child is tried; a key from it breaks the
			// loop before X509Data is reached.
			for (int i=0; i<nodeKeys.getLength(); i++) {
				Node nodeKey = nodeKeys.item(i);
				if(nodeKey instanceof Element){
					// Matching compares local names only; the element's namespace is not checked.
					String tagName = ((Element)nodeKey).getLocalName();
					if (tagName.equals(Constant.TAG_KEYNAME_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, keyname");
						key = processKeyName(nodeKey,ispublic);
					} else if (tagName.equals(Constant.TAG_KEYVALUE_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, key value");
						key = processKeyValue(nodeKey, ispublic);
					} else if (tagName.equals(Constant.TAG_MGMTDATA_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, Mgmt data");
						key = processMgmt(nodeKey, ispublic);
					} else if (tagName.equals(Constant.TAG_X509DATA_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, X509Data");
						key = processX509(nodeKey, ispublic);
					} else if (tagName.equals(Constant.TAG_SPKIDATA_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, SPKIData");
						key = processSpki(nodeKey, ispublic);
					} else if (tagName.equals(Constant.TAG_PGPDATA_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, PGPData");
						key = processPgp(nodeKey, ispublic);
					} else if (tagName.equals(Constant.TAG_RETIREVALMETHOD_NAME)) {
						Log.setMsg("KeyInfo.processKeyInfo, Retrieval Method");
						key = processRet(nodeKey, ispublic);
					}  else {
						Log.setMsg("KeyInfo.processKeyInfo, AnyKey");
						key = processAny(nodeKey,ispublic);
					}
				}else if (nodeKey instanceof Text) {
					Log.setMsg("KeyInfo.processKeyInfo, Text representing key");
					key = processAny(nodeKey,ispublic);
				}
				if (key != null){
					Log.setMsg("KeyInfo.processKeyInfo, get key");
					break;
				}
			}
			Log.setMsg("KeyInfo.processKeyInfo, exit ...");
			return key;										
		} catch (Exception ex)  {
			return null;			
		}
	}

	private Key processKeyName(Node nodeKey, boolean ispublic)
		throws InvalidKeyException,NoSuchAlgorithmException {	

		Key key ;
		Log.setMsg("KeyInfo.processKeyKeyName, in ...");
		// Built lazily on first use; if instantiation fails, null is returned and the field stays
		// null, so the next KeyName child tries again.
		if (keynameProcessor == null) {
			try {
				keynameProcessor = (KeyNameProcessor)Class.forName(Constant.DFT_KEY_KEYNAMEPROCESSOR).newInstance();
				Log.setMsg("KeyInfo.processKeyKeyName, create default keyname processor");
			} catch (Exception e) {
				Log.setMsg("KeyInfo.processKeyKeyName, catch Exception");
				return null;
			}
		}
	
		key = keynameProcessor.getKey(nodeKey, ispublic);
		if(key == null)
			Log.setMsg("KeyInfo.processKeyKeyName, key is null");
		else
			Log.setMsg("KeyInfo.processKeyKeyName, get valid key");
		Log.setMsg("KeyInfo.processKeyKeyName, exit ...");
		return key;
	}

	private Key processKeyValue(Node nodeKey, boolean ispublic)
		throws InvalidKeyException,NoSuchAlgorithmException {	

		Key key ;
		Log.setMsg("KeyInfo.processKeyKeyValue, in ...");
		// Same lazy pattern as for KeyName, using the class named by DFT_KEY_KEYVALUEPROCESSOR.
		if (keyvalueProcessor == null) {
			try {
				keyvalueProcessor = (KeyValueProcessor)Class.forName(Constant.DFT_KEY_KEYVALUEPROCESSOR).newInstance();
				Log.setMsg("KeyInfo.processKeyKeyValue, create default keyvalue processor");
			} catch (Exception e) {
				Log.setMsg("KeyInfo.processKeyKeyValue, catch Exception");
				return null;
			}
		}
	
		key = keyvalueProcessor.getKey(nodeKey, ispublic);
		if(key == null)
			Log.setMsg("KeyInfo.processKeyKeyValue, key is null");
		else
			Log.setMsg("KeyInfo.processKeyKeyValue, get valid key");
		Log.setMsg("KeyInfo.processKeyKeyValue, exit ...");
		return key;
	}

	private Key processMgmt(Node nodeKey, boolean ispublic) 
	throws InvalidKeyException,NoSuchAlgorithmException {

		// Management data has no default processor, and neither do PGP, RetrievalMethod and SPKI
		// below, so without a set processor these children never yield a key.
		if (mgmtProcessor == null) return null;
		return mgmtProcessor.getKey(nodeKey, ispublic);
	}

	private Key processPgp(Node nodeKey, boolean ispublic)
	throws InvalidKeyException,NoSuchAlgorithmException {
		if (pgpProcessor == null) return null;
		return pgpProcessor.getKey(nodeKey, ispublic);
	}

	private Key processRet(Node nodeKey, boolean ispublic)
	throws InvalidKeyException,NoSuchAlgorithmException {
		if (retProcessor == null) return null;
		return retProcessor.getKey(nodeKey, ispublic);
	}

	private Key processSpki(Node nodeKey, boolean ispublic) 
	throws InvalidKeyException,NoSuchAlgorithmException  {
		if (spkiProcessor == null) return null;
		return spkiProcessor.getKey(nodeKey, ispublic);
	}

	private Key processX509(Node nodeKey, boolean ispublic) 
	throws InvalidKeyException,NoSuchAlgorithmException  {
		// Unlike the other optional types, X509Data has a built-in default, which is created once
		// and kept.
		if (x509Processor == null) {
			x509Processor = new X509DataProcessorImpl();
		}
		return x509Processor.getKey(nodeKey, ispublic);
	}

	/**
	 * This sets the KeyNameProcessor to be used
	 */

	public void setKeyNameProcessor(KeyNameProcessor processor) {
		// A processor set here replaces the lazy default; passing null makes the next KeyName
		// child build the default again.
		keynameProcessor = processor;
	}

	/**
	 * This sets the MGMTDataProcessor to be used
	 */

	public void setMGMTDataProcessor(MGMTDataProcessor processor) {
		mgmtProcessor = processor;
	}

	/**
	 * This sets the PGPDataProcessor to be used
	 */

	public void setPGPDataProcessor(PGPDataProcessor processor) {
		pgpProcessor = processor;
	}

	/**
	 * This sets the RetrievalMethodProcessor to be used
	 */

	public void setRetrievalMethodProcessor(RetrievalMethodProcessor processor) {
		retProcessor = processor;
	}

	/**
	 * This sets the SPKIDataProcessor to be used
	 */

	public void setSPKIProcessor(SPKIDataProcessor processor) {
		spkiProcessor = processor;
	}

	/**
	 * This sets the X509DataProcessor to be used
	 */

	public void setX509DataProcessor(X509DataProcessor processor) {
		// Passing null makes the next X509Data child fall back to X509DataProcessorImpl again.
		x509Processor = processor;
	}

}
