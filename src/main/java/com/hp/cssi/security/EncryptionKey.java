package com.hp.cssi.security;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
* Generic encryption key.  When used with a specific EncryptionProvider,
* the actual key it contains may be algorithm-specific and when exported may
* be of use only to the corresponding EncryptionProvider of the same algorithm.
* Wrapping an encryption key as a class allows it to be used both for symmetric
* and public encryption schemes.  In general the EncryptionProvider is able to
* determine when to use the key and in which manner.
*/
public class EncryptionKey  implements Serializable
{
	// Data Members
	private SecretKey _key;

	// Constructors

	public EncryptionKey(String algorithm)
		throws BadEncryptionKeyException
	{
		super();

		KeyGenerator keygen = null;
		try {
			keygen = KeyGenerator.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new BadEncryptionKeyException(ex.toString());
		}
		_key = keygen.generateKey();
	}


	public EncryptionKey(String algorithm, byte[] keyData)
		throws BadEncryptionKeyException
	{
		super();
		_newKey(algorithm, keyData);
	}


	public EncryptionKey(String algorithm, String keyData)
		throws BadEncryptionKeyException
	{
		super();
		// call type 1 constructor to get right type of key.  Get bytearray
		//  representation of key for length.
		EncryptionKey dummy = new EncryptionKey(algorithm);
		byte[] b = dummy.toByteArray();
		int keySize = b.length;

		// pad out given key with additional content if necessary to create
		// a key of desired size.

		keyData = keyData + "SoMeRandom#StringPadding";
		keyData = keyData.substring(0, keySize);

		// cut in bytes, not characters, so that a non-ASCII string gives a key of the right size
		_newKey(algorithm, Arrays.copyOf(keyData.getBytes(), keySize));
	}

	/**
	* Return the raw key
	* @return SecretKey
	*/
	public SecretKey key()
	{
		return _key;
	}


	/**
	* Return ByteArray representation of key
	* @return byte[]
	*/
	public byte[] toByteArray()
	{
		return _key.getEncoded();
	}

	// Private Methods - "mini factory" routines.

	private void _newKey(String algorithm, byte[] keyData)
	{
		_key = new SecretKeySpec(keyData, algorithm);
	}

}
