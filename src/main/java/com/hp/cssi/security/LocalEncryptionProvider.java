/*
 * Encrypts and decrypts strings with the Crypto helper using the DESede algorithm. encrypt turns
 * the ciphertext bytes into a hex string, and decrypt parses the hex back to bytes before
 * decrypting, so the two round-trip when given the same key. passwordToKey builds a DESede key
 * from the password followed by a fixed padding string.
 */
package com.hp.cssi.security;

import java.io.Serializable;

public class LocalEncryptionProvider implements EncryptionProvider, Serializable {

    public LocalEncryptionProvider() {
    }

    public String encrypt(EncryptionKey key, String data)
            throws EncryptionException {
        Crypto crypto = new Crypto("DESede");
        byte encryptedData[] = crypto.encrypt(data, key);
        return Hex.toHexString(encryptedData);
    }

    public String decrypt(EncryptionKey key, String data)
             throws EncryptionException {
        byte byteArray[] = Hex.strToByteArray(data);
        Crypto crypto = new Crypto("DESede");
        return crypto.decrypt(byteArray, key);
    }

    public String hash(String data) throws EncryptionException {
        System.err.println("WARNING: data not hashed by local encryption provider");
        return data;
    }

    public EncryptionKey passwordToKey(String password) throws BadEncryptionKeyException {
        String padding = "REPLACE_WITH_KEY_PADDING_00000000000000000000";
        return new EncryptionKey("DESede", password + padding);
    }
}
