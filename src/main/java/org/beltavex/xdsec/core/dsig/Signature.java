/*
 * Signs and verifies XML Signature elements in a DOM tree. Each instance holds three
 * collaborators: an algorithm factory that creates canonicalization, signature and other
 * algorithms from an Algorithm attribute value, a resource resolver for Reference URIs, and a
 * KeyInfo resolver. The add and set methods only register processors on whichever of these objects
 * is held at the time of the call. sign passes every Reference to Reference.processReference, then
 * canonicalizes SignedInfo, signs the bytes and writes the Base64 value and a KeyName into the
 * element. verify canonicalizes SignedInfo first, then checks each Reference, then finds a key if
 * none was given, and checks the SignatureValue last.
 */
package org.beltavex.xdsec.core.dsig;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.beltavex.xdsec.core.com.Validity;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DigestException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.CanonicalizationAlgorithm;
import org.beltavex.xdsec.extension.algorithm.DigestAlgorithm;
import org.beltavex.xdsec.extension.algorithm.SignatureAlgorithm;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.extension.keyinfo.KeyInfoResolver;
import org.beltavex.xdsec.extension.keyinfo.KeyNameProcessor;
import org.beltavex.xdsec.extension.keyinfo.KeyProcessor;
import org.beltavex.xdsec.extension.keyinfo.MGMTDataProcessor;
import org.beltavex.xdsec.extension.keyinfo.PGPDataProcessor;
import org.beltavex.xdsec.extension.keyinfo.RetrievalMethodProcessor;
import org.beltavex.xdsec.extension.keyinfo.SPKIDataProcessor;
import org.beltavex.xdsec.extension.keyinfo.X509DataProcessor;
import org.beltavex.xdsec.extension.resource.FragmentProcessor;
import org.beltavex.xdsec.extension.resource.NULLRefProcessor;
import org.beltavex.xdsec.extension.resource.ResourceResolver;
import org.beltavex.xdsec.extension.resource.URIProcessor;
import org.beltavex.xdsec.syntax.dsig.XManifest;
import org.beltavex.xdsec.syntax.dsig.XSignature;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Signature {
	/**
	 * Shared by sign and verify to build every algorithm they use; add methods register into the
	 * instance held at the time of the call.
	 */
	private AlgorithmFactory algFactory = null;
	private KeyInfoResolver keyinfoResolver = null;
	private ResourceResolver uriResolver = null;

	/**
	 * The class name is handed straight to AlgorithmFactory; the no-arg constructor passes null
	 * here.
	 */
	public Signature(String algorithm_factory_class) {
		keyinfoResolver = null;
		Log.enterFunc("Signature.Signature");
		algFactory = new AlgorithmFactory(algorithm_factory_class);
		uriResolver = new ResourceResolver();
		keyinfoResolver = new KeyInfoResolver();
		Log.exitFunc();
	}

	public Signature() {
		this(null);
	}

	/**
	 * Goes to the current factory, so anything added here is not in a factory installed later with
	 * setAlgFactory.
	 */
	public void addCanonicalizationMethod(CanonicalizationAlgorithm cma) {
		Log.enterFunc("Signature.addCanonicalizationMethod");
		this.algFactory.addCanonicalizationMethod(cma);
		Log.exitFunc();
	}

	public void addDigestMethod(DigestAlgorithm dma) {
		Log.enterFunc("Signature.addDigestMethod");
		this.algFactory.addDigestMethod(dma);
		Log.exitFunc();
	}

	public void addKeyProcessor(KeyProcessor key_processor) {
		Log.enterFunc("Signature.addKeyProcessor");
		this.keyinfoResolver.addKeyProcessor(key_processor);
		Log.exitFunc();
	}

	public void addSignatureMethod(SignatureAlgorithm sma) {
		Log.enterFunc("Signature.addSignatureMethod");
		this.algFactory.addSignatureMethod(sma);
		Log.exitFunc();
	}

	public void addTransform(TransformAlgorithm tma) {
		Log.enterFunc("Signature.addTransform");
		this.algFactory.addTransform(tma);
		Log.exitFunc();
	}

	public final AlgorithmFactory getAlgFactory() {
		return algFactory;
	}

	public final KeyInfoResolver getKeyinfoResolver() {
		return keyinfoResolver;
	}

	public final ResourceResolver getUriResolver() {
		return uriResolver;
	}

	public org.beltavex.xdsec.core.com.Validity processManifest(XManifest manifest) {
		Log.enterFunc("Signature.processManifest");
		// dummy now.
		Log.exitFunc();

		return null;
	}

	/**
	 * Replaces the factory as a whole: methods added earlier through the add methods stay with the
	 * old instance, so call this before registering algorithms.
	 */
	public final void setAlgFactory(AlgorithmFactory iAlgFactory) {
		algFactory = iAlgFactory;
	}

	/**
	 * Registers on the resolver held now; a later setUriResolver drops it, together with the URI
	 * and null-reference processors.
	 */
	public void setIDProcessor(FragmentProcessor id_processor) {
		Log.enterFunc("Signature.setIDProcessor");
		this.uriResolver.setIDProcessor(id_processor);
		Log.exitFunc();
	}

	public void setKeyNameProcessor(KeyNameProcessor kn_processor) {
		Log.enterFunc("Signature.setKeyNameProcessor");
		this.keyinfoResolver.setKeyNameProcessor(kn_processor);
		Log.exitFunc();
	}

	/**
	 * A RetrievalMethodProcessor registered earlier keeps its link to the previous resolver, so
	 * call this before setRetrievalMethodProcessor and before the other KeyInfo setters.
	 */
	public final void setKeyinfoResolver(KeyInfoResolver iKeyinfoResolver) {
		keyinfoResolver = iKeyinfoResolver;
	}

	public void setMGMTDataProcessor(MGMTDataProcessor mgmtdata_processor) {
		Log.enterFunc("Signature.setMGMTDataProcessor");
		this.keyinfoResolver.setMGMTDataProcessor(mgmtdata_processor);
		Log.exitFunc();
	}

	public void setNullURIProcessor(NULLRefProcessor nullref_processor) {
		Log.enterFunc("Signature.setNullURIProcessor");
		this.uriResolver.setNullURIProcessor(nullref_processor);
		Log.exitFunc();
	}

	public void setPGPDataProcessor(PGPDataProcessor pgpdata_processor) {
		Log.enterFunc("Signature.setPGPDataProcessor");
		this.keyinfoResolver.setPGPDataProcessor(pgpdata_processor);
		Log.exitFunc();
	}

	public void setRetrievalMethodProcessor(
			RetrievalMethodProcessor retrieval_processor) {
		Log.enterFunc("Signature.setRetrievalMethodProcessor");
		// The processor is given the resolver held at this moment, before it is registered with
		// that same resolver; replacing the resolver afterwards leaves the processor pointing at
		// the old one.
		retrieval_processor.setKeyInfoResolver(this.keyinfoResolver);
		this.keyinfoResolver
				.setRetrievalMethodProcessor(retrieval_processor);

		Log.exitFunc();
	}

	public void setSPKIDataProcessor(SPKIDataProcessor spkiData_processor) {
		Log.enterFunc("Signature.setSPKIDataProcessor");
		this.keyinfoResolver.setSPKIProcessor(spkiData_processor);
		Log.exitFunc();
	}

	public void setURIProcessor(URIProcessor uri_processor) {
		Log.enterFunc("Signature.setURIProcessor");
		this.uriResolver.setURIProcessor(uri_processor);
		Log.exitFunc();
	}

	/**
	 * Replaces the URI resolver; processors set earlier through setIDProcessor,
	 * setNullURIProcessor or setURIProcessor are not carried over.
	 */
	public final void setUriResolver(ResourceResolver iUriResolver) {
		uriResolver = iUriResolver;
	}

	public void setX509DataProcessor(X509DataProcessor x509data_processor) {
		Log.enterFunc("Signature.setX509DataProcessor");
		this.keyinfoResolver.setX509DataProcessor(x509data_processor);
		Log.exitFunc();
	}

	/**
	 * Fills in a signature template in place: sig must already contain SignedInfo with
	 * CanonicalizationMethod, SignatureMethod and Reference children, plus a SignatureValue
	 * element to receive the result.
	 */
	public void sign(Element sig, String baseURI, Key signKey,
			String signKeyName) throws DataObjectNotFoundException,
			CanonicalizationException, TransformationException,
			NoSuchAlgorithmException, java.security.InvalidKeyException,
			SignatureException, DigestException {
		NodeList nodelist = null;
		Node node = null;
		Element el = null;
		Log.enterFunc("Signature.sign");
		Log.setMsg("get into function sign");
		// A null key is rejected before any algorithm is created or any Reference is processed, so
		// the document is left untouched.
		if (null == signKey) {
			throw new java.security.InvalidKeyException();
		}
		// get the SignedInfo element
		Element signedinfo = XMLUtils.getElementInXMLSigNS(sig,
				Constant.TAG_SIGNEDINFO_NAME);
		// get all refernce of signature in signedinfo
		nodelist = signedinfo.getElementsByTagNameNS(
				Constant.NS_XMLDSIG_NAME, Constant.TAG_REFERENCE_NAME);

		// The canonicalization method is checked before the References are processed, so a missing
		// or unknown method fails before processReference runs.
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
				Constant.TAG_CANONICALIZATIONMETHOD_NAME);
		if (null == el) {
			Log.setMsg("miss canonical method");
			throw new CanonicalizationException();
		} else {
			Log.setMsg("found canonical method "
					+ el.getAttribute(Constant.ATT_ALGORITHM));
		}
		// create Canonical Algorithm
		CanonicalizationAlgorithm alg = this.algFactory
				.createCanonicalizationMethod(el
						.getAttribute(Constant.ATT_ALGORITHM));
		if (null == alg) {
			Log.setMsg("fail to create canonical algorithm");
			throw new NoSuchAlgorithmException(
					"no such canonicalization algorithm");
		} else {
			Log.setMsg("succeed to create canonical algorithm ");
		}
		// The CanonicalizationMethod element itself is handed to the algorithm before any
		// canonicalization happens.
		alg.setParameter(el);
		Log.setMsg("create canonicalization method");

		// get digest of each refernce nodes.
		Log.setStartTime("Reference");
		int i;
		// If no Reference is found in the XMLDSig namespace, the lookup falls back to a match on
		// tag name only, so templates built without namespaces still work.
		if (null == nodelist || 0 >= nodelist.getLength()) {
			nodelist = signedinfo
					.getElementsByTagName(Constant.TAG_REFERENCE_NAME);
		}
		i = 0;
		int length = nodelist.getLength();
		while (i < length) {
			node = nodelist.item(i);
			// Every Reference is processed before SignedInfo is canonicalized below, so anything
			// processReference writes into SignedInfo becomes part of the signed bytes.
			Reference.processReference((Element) node, baseURI,
					uriResolver, algFactory, sig);
			i++;
		}
		Log.setMsg("process reference,number = " + nodelist.getLength());
		Log.setEndTime("Reference");
		// canonicalize signedinfo element
		byte[] data = alg.canonicalizeNode(signedinfo);
		Log.setMsg("canonicalize element signedinfo");
		Log.setMsg("The Canonical XML Element Is :");
		// The default platform charset is used here, but only for the log message; the signed
		// bytes are not affected.
		Log.setMsg(new String(data));

		// signature
		SignatureAlgorithm algSign = null;
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
				Constant.TAG_SIGNATUREMETHOD_NAME);
		// The SignatureMethod element is also handed to the algorithm with setParameter before it
		// signs.
		algSign = this.algFactory.createSignatureMethod(el
				.getAttribute(Constant.ATT_ALGORITHM));
		if (null == algSign) {
			throw new NoSuchAlgorithmException(
					"no such signature algorithm");
		}
		algSign.setParameter(el);

		// calulate signature
		try {
			// Any failure inside the signature algorithm reaches the caller only as a
			// SignatureException carrying the original message.
			data = algSign.sign(data, signKey);
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}
		Log.setMsg("caculate signature value of canonicalized signedinfo");

		// insert signature value into xml element
		el = XMLUtils.getElementInXMLSigNS(sig,
				Constant.TAG_SIGNATUREVALUE_NAME);
		Document doc = sig.getOwnerDocument();
		// The value is appended without clearing earlier content, so SignatureValue must be empty
		// beforehand; signing the same element twice leaves two text nodes.
		el.appendChild(doc.createTextNode(JavaUtils.Base64Encode(data)));
		// add the keyname element to the template's keyinfo

		Log.setMsg(" signature value insert into element signaturevalue");

		el = XMLUtils.getElementInXMLSigNS(sig,
				Constant.TAG_KEYINFO_NAME);
		// key name element
		Element keyName = XMLUtils.createElementInSignatureSpace(
				doc, Constant.TAG_KEYNAME_NAME);
		// The KeyName element is always built, but it is attached only when the signature has a
		// KeyInfo element; otherwise it is discarded.
		keyName.appendChild(doc.createTextNode(signKeyName));
		if (null != el) {
			el.appendChild(keyName);
		}
		Log.exitFunc();

	}

	public void sign(XSignature xsig, String baseURI, Key signKey,
			String signKeyName) throws DataObjectNotFoundException,
			CanonicalizationException, TransformationException,
			NoSuchAlgorithmException, java.security.InvalidKeyException,
			SignatureException, DigestException {
		Log.enterFunc("Signature.sign");
		// Works on the element returned by toElement, so the signature value and KeyName end up in
		// that element.
		sign(xsig.toElement(), baseURI, signKey, signKeyName);
		Log.exitFunc();
	}

	/**
	 * <dl>
	 * verify the signature in the sig Element
	 * </dl>
	 * 
	 * 
	 * @param sig
	 *            xml element of signature
	 * @param baseURI
	 *            base uri,used as context of function
	 * @param verifyKey
	 *            the key to verify
	 * @return Validity
	 * @throws DataObjectNotFoundException
	 * @throws CanonicalizationException
	 * @throws TransformationException
	 * @throws DigestException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyResolverException
	 * @throws SignatureException
	 */
	public org.beltavex.xdsec.core.com.Validity verify(Element sig, String baseURI,
			Key verifyKey) throws DataObjectNotFoundException,
			CanonicalizationException, TransformationException,
			DigestException, NoSuchAlgorithmException,
			KeyResolverException, SignatureException {
		// Unlike sign, the order here is canonicalize SignedInfo, then check the References, then
		// resolve the key, then check the value.
		Log.enterFunc("Signature.verify");
		NodeList nodelist = null;
		Node node = null;
		Element signedinfo = null;
		Element el = null;

		Log.setMsg("Signature.verify,Get into verify...");
		// get signedinfo element
		signedinfo = XMLUtils.getElementInXMLSigNS(sig,
				Constant.TAG_SIGNEDINFO_NAME);
		Log.setMsg("Signature.verify,get signedinfo element");
		// canonicalize signedinfo
		Log.setStartTime("Canonicalization");
		CanonicalizationAlgorithm alg = null;
		// get the canonical method from the
		// element CanonicalizationMethod
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
				Constant.TAG_CANONICALIZATIONMETHOD_NAME);
		if (null == el) {
			Log.setMsg("miss canonical method");
			throw new CanonicalizationException();
		}
		alg = this.algFactory.createCanonicalizationMethod(el
				.getAttribute(Constant.ATT_ALGORITHM));
		if (null == alg) {
			throw new NoSuchAlgorithmException(
					"no such canonicalization algorithm");
		}
		alg.setParameter(el);
		// SignedInfo is canonicalized before any Reference is checked, so the bytes verified are
		// SignedInfo as it was received.
		byte[] data = alg.canonicalizeNode(signedinfo);
		Log.setMsg("Signature.verify,canonicalize signedinfo");
		Log.setMsg("Canonical Form of SingedInfo.");
		Log.setMsg(new String(data));
		Log.setEndTime("Canonicalization");
		// verify reference
		Log.setStartTime("Reference");

		// first try the namespace-aware lookup
		nodelist = signedinfo.getElementsByTagNameNS(
				Constant.NS_XMLDSIG_NAME, Constant.TAG_REFERENCE_NAME);
		// other wise using the other method
		if (null == nodelist || 0 >= nodelist.getLength()) {
			// Uses the same fallback as sign: Reference elements are looked up by tag name alone
			// when the namespaced search finds none.
			nodelist = signedinfo
					.getElementsByTagName(Constant.TAG_REFERENCE_NAME);
		}
		org.beltavex.xdsec.core.com.Validity valid = null;
		int i = 0;
		int length = nodelist.getLength();
		// Stops at the first Reference whose Validity is false and returns that object, so later
		// References and the signature value are not checked; with zero References the loop is
		// skipped and only the signature value decides.
		while (i < length) {
			node = nodelist.item(i);
			valid = Reference.verifyReference((Element) node,
					baseURI, this.uriResolver, this.algFactory, sig);
			if (!valid.getValidity()) {
				Log.setMsg("fail to verify reference");
				Log.exitFunc();
				return valid;
			}
			i++;
		}
		Log.setMsg("Signature.verify, verify reference");
		Log.setEndTime("Reference");
		// get the verify key
		// key has not be set,just get one
		if (null == verifyKey) {
			Element keyinfo = XMLUtils.getElementInXMLSigNS(sig,
					Constant.TAG_KEYINFO_NAME);
			if (null == keyinfo) {
				throw new KeyResolverException();
			}
			verifyKey = this.keyinfoResolver.processKeyInfo(keyinfo,
					true);
		}
		// Also covers the case where a KeyInfo element exists but the resolver returns no key.
		if (null == verifyKey) {
			Log.setMsg("failed to get a key ");
			throw new KeyResolverException();
		} else {
			Log.setMsg("Signature.verify,get public key");
		}
		// verify signature
		Log.setStartTime("SignatureAlgorithm");
		SignatureAlgorithm algSign = null;
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
				Constant.TAG_SIGNATUREMETHOD_NAME);
		algSign = this.algFactory.createSignatureMethod(el
				.getAttribute(Constant.ATT_ALGORITHM));
		if (null == algSign) {
			throw new NoSuchAlgorithmException(
					"no such signature algorithm");
		}
		algSign.setParameter(el);
		Log.setMsg("Signature.verify,create signature algorithm");
		// get signature value
		el = XMLUtils.getElementInXMLSigNS(sig,
				Constant.TAG_SIGNATUREVALUE_NAME);
		Log.setMsg("get signature value in element SignatureValue");
		Log.setEndTime("SignatureAlgorithm");

		Log.setStartTime("only_Verify");
		// A fresh Validity carries the result for this step; a false result from the algorithm is
		// returned normally rather than thrown.
		valid = new org.beltavex.xdsec.core.com.Validity();
		// Decoding the Base64 text and running the algorithm share one catch, so either failure
		// surfaces as a SignatureException with the original message appended.
		try {
			String sigvalue = XMLUtils.getTextValueOfElement(el);
			valid.setValidity(algSign.verify(JavaUtils
					.Base64Decode(sigvalue), data, verifyKey));
			Log.setMsg("Signature.verify,verify signature value");
		} catch (Exception e) {
			throw new SignatureException(
					"verify signature exception" + e.getMessage());
		}
		Log.setEndTime("only_Verify");
		Log.exitFunc();
		return valid;
	}

	/**
	 * <dl>
	 * verify signnature,The key as optional
	 * </dl>
	 * 
	 * 
	 * @param sig
	 *            signature element
	 * @param baseURI
	 *            base uri
	 * @return validity result
	 * @see #verify(Element, String, Key)
	 * @throws DataObjectNotFoundException
	 * @throws CanonicalizationException
	 * @throws TransformationException
	 * @throws DigestException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyResolverException
	 * @throws SignatureException
	 */
	public org.beltavex.xdsec.core.com.Validity verify(Element sig, String baseURI)
			throws DataObjectNotFoundException,
			CanonicalizationException, TransformationException,
			DigestException, NoSuchAlgorithmException,
			KeyResolverException, SignatureException {
		// Passing a null key makes verify resolve it from the signature's KeyInfo; with no KeyInfo
		// element this ends in KeyResolverException.
		return verify(sig, baseURI, null);
	}

	public org.beltavex.xdsec.core.com.Validity verifyManifest(XManifest manifest) {
		Log.enterFunc("Signature.verifyManifest");
		// dummy now.
		Log.exitFunc();
		return null;
	}

}
