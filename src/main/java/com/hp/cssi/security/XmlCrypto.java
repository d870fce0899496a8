/*
 * Encrypts strings under a DESede key chosen by a version label and wraps the ciphertext in an XML
 * envelope. The envelope's unencrypted header records the version, so decrypt can find the
 * matching key from the envelope alone. Keys live in a static table filled once by the static
 * initializer, which registers only version 1.0.
 */
package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

import java.util.HashMap;

public class XmlCrypto
{
	/**
	 * Maps prefixed version strings to keys; entries are added only during class initialization.
	 */
	private static HashMap _keyTable = new HashMap(5);
	
	static
	{
		// Runs at class load; if the key cannot be built, the RuntimeException thrown by
		// _makeEncKey makes class initialization fail.
		_makeEncKey("1.0", "PLACEHOLDER-XML-CRYPTO-KEY-1");
	}
	
	private static void _makeEncKey(String ver, String keystr)
	{
		String tableKey = _makeKeyStr(ver);
		EncryptionKey ek = null;
		try { ek = new EncryptionKey("DESede", keystr); }
			catch(BadEncryptionKeyException ex)
			{
				throw new RuntimeException("Unable to create encryption key");
			}
		_keyTable.put(tableKey, ek);		
	}
	
	/**
	 * Table keys are the version string behind a fixed text prefix, so _makeEncKey and _getKey
	 * must both go through this method to match.
	 */
	private static String _makeKeyStr(String version)
	{
		return "Hadron-" + version;				
	}
	
	/**
	 * A version that is not registered yields null.
	 */
	private static EncryptionKey _getKey(String version)
	{
		String tableKey = _makeKeyStr(version);
		return (EncryptionKey)_keyTable.get(tableKey);
	}
	
	/**
	 * Returns an edata root holding a header with a product element carrying name and version
	 * attributes, and a body holding the ciphertext; decrypt reads the version back from product
	 * and the ciphertext from body.
	 */
	public static String encrypt(String version, String data)
		throws EncryptionException
	{
		// get the key for the version
		EncryptionKey key = _getKey(version);
		
		// encrypt the data
		EncryptionProvider crypto = new LocalEncryptionProvider();
		String edata = crypto.encrypt(key, data);
		
		XNode root = new XNode("edata");
		XNode header = root.createChild("header");
		XNode product = header.createChild("product");
		product.addAttrib("name", "Hadron");
		product.addAttrib("version", version);
		XNode body = root.createChild("body");
		body.setContent(edata);
		return root.toString();		
	}

	/**
	 * Each missing piece (unparsable text, no root, header, product, version, body or body
	 * content) raises EncryptionException; the version attribute then selects the key from the
	 * table.
	 */
	public static String decrypt(String edata)
		throws EncryptionException
	{
		// get the version non-encrypted info from the xml header
		Xmlp xmlp = new Xmlp();
		if (!xmlp.parse(edata)) // Parses from a string
				throw new EncryptionException("Cannot parse XML data");

		XNode root = xmlp.getRoot();
		if (root == null)
			throw new EncryptionException("XML data has no content");
		
		XNode header = root.findElement("header");
		if (header == null)
			throw new EncryptionException("XML data has no header section");
		
		XNode product = header.findElement("product");
		if (product == null)
			throw new EncryptionException("XML data has no product section");
		
		String version = product.getAttrib("version");
		if (version.length() == 0)
			throw new EncryptionException("XML data has no product version");
		
		XNode body = root.findElement("body");
		if (body == null)
			throw new EncryptionException("XML data has no body section");
		
		String bdata = body.getContent();
		if (bdata.length() == 0)
			throw new EncryptionException("XML data has no body content");
		
		// get the key for the version
		EncryptionKey key = _getKey(version);
		
		// decode the data
		EncryptionProvider crypto = new LocalEncryptionProvider();
		return crypto.decrypt(key, bdata);
	}
	
}
