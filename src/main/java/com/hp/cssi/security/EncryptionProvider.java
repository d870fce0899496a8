package com.hp.cssi.security;

/**
 * Crypto provider interface
 * Abstracts cryptographic algorithms used within CSSI
 */
public interface EncryptionProvider
{

	/** Return the encrypted form of passed String */
	public String encrypt(EncryptionKey key, String cleartextValue) throws EncryptionException;

	/** Return the decrypted form of passed String */
	public String decrypt(EncryptionKey key, String encryptedValue) throws EncryptionException;

	/** Return one-way hash of supplied value in String form */
	public String hash(String clientPassword) throws EncryptionException;

	/** Generate encryption key based on password */
	public EncryptionKey passwordToKey(String clientPassword) throws BadEncryptionKeyException;

}
