package com.hp.cssi.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts and decrypts byte data with a javax.crypto Cipher.
 * A null key passes the data through unchanged.
 *
 */
public class Crypto
{
   /**
    * Create a new Crypto object for the specified algorithm.
    *
    * @param algorithm - a cipher transformation name.
    **/
   public Crypto(String algorithm)
      throws EncryptionException
   {
      _cipher = null;
      try
      {
         // A Crypto holds one Cipher. Cipher instances are not thread-safe, so a Crypto must not
         // be used by several threads at once.
         _cipher = Cipher.getInstance(algorithm);
      }
      catch(NoSuchAlgorithmException ex)
      {
	 // Both lookup failures become EncryptionException carrying only the original exception's
	 // text.
	 throw new EncryptionException(ex.toString());
      }
      catch(NoSuchPaddingException ex)
      {
	 throw new EncryptionException(ex.toString());
      }
   }


   /**
    * Encrypt byte array from plainText[off] through plainText[off+len-1] with the specified key.
    *
    * @param plainText cleartext data to encrypt
    * @param off offset
    * @param len length
    * @param key Encryption key
    *
    * @return Encrypted data as a byte[]
    **/
   public byte[] encrypt(byte[] plainText, int off, int len, EncryptionKey key)
      throws EncryptionException
   {
      // Without a key, return a copy of the plaintext.
      if(key == null)
      {
 	 // With no key the range is copied without any cipher. An off or len outside the array throws
 	 // ArrayIndexOutOfBoundsException.
 	 byte[] data = new byte[len];
 	 for(int i=0; i<len; i++)
 	 {
 	    data[i] = plainText[off + i];
	 }
	 return data;
      }

      try
      {
         // init runs before every call, so each encryption starts fresh with the given key and no
         // state carries over from earlier calls.
         _cipher.init(Cipher.ENCRYPT_MODE, key.key());
      }
      catch(InvalidKeyException ex)
      {
	 throw new EncryptionException(ex.toString());
      }

      // The range is copied so that doFinal processes exactly len bytes starting at off.
      byte[] data = new byte[len];
      for(int i=0; i<len; i++)
      {
	 data[i] = plainText[off + i];
      }

      byte[] ciphertext = null;
      try
      {
	 ciphertext = _cipher.doFinal(data);
      }
      catch(BadPaddingException ex)
      {
  	 // Cipher failures are reported only as EncryptionException with the original text.
  	 throw new EncryptionException(ex.toString());
      }
      catch(IllegalBlockSizeException ex)
      {
	 throw new EncryptionException(ex.toString());
      }
      catch(IllegalStateException ex)
      {
  	 throw new EncryptionException(ex.toString());
      }

      return ciphertext;
   }


   /**
    * Decrypt byte array from cipherText[off] through cipherText[off+len-1] with the specified key.
    *
    * @param cipherText encrypted data
    * @param off offset
    * @param len length
    * @param key Encryption key
    *
    * @return Decrypted data as a byte[]
    **/
   public byte[] decrypt(byte[] cipherText, int off, int len, EncryptionKey key)
      throws EncryptionException
   {
      // Without a key, return a copy of the data.
      if(key == null)
      {
 	 byte[] data = new byte[len];
 	 for(int i=0; i<len; i++)
 	 {
 	    data[i] = cipherText[off + i];
	 }
	 return data;
      }


      try
      {
         // Re-initialised in decrypt mode each call; the same Crypto can alternate between
         // encrypting and decrypting.
         _cipher.init(Cipher.DECRYPT_MODE, key.key());
      }
      catch(InvalidKeyException ex)
      {
	 throw new EncryptionException(ex.toString());
      }

      byte[] data = new byte[len];
      for(int i=0; i<len; i++)
      {
	 data[i] = cipherText[off + i];
      }

      byte[] decrypt = null;
      try
      {
	 // With a wrong key, padded transformations typically fail here with BadPaddingException,
	 // reported as EncryptionException.
	 decrypt = _cipher.doFinal(data);
      }
      catch(BadPaddingException ex)
      {
  	 throw new EncryptionException(ex.toString());
      }
      catch(IllegalBlockSizeException ex)
      {
	 throw new EncryptionException(ex.toString());
      }
      catch(IllegalStateException ex)
      {
  	 throw new EncryptionException(ex.toString());
      }

      return decrypt;
   }


   /**
    * Encrypt string with specified key
    *
    * @param plainText String to encrypt
    * @param key Encryption key
    *
    * @return ciphertext
    **/
   public byte[] encrypt(String plainText, EncryptionKey key)
      throws EncryptionException
   {
      // Uses the platform default charset. decrypt(byte[], key) decodes with the same default, so
      // round trips hold only under one charset.
      byte[] data = plainText.getBytes();
      return encrypt(data, 0, data.length, key);
   }


   /**
    * Decrypts the supplied cipher text
    *
    * @param cipherText encrypted data
    * @param key Encryption key
    *
    * @return Decrypted data as a string
    **/
   public String decrypt(byte[] cipherText, EncryptionKey key)
      throws EncryptionException
   {
      byte[] pt = decrypt(cipherText, 0, cipherText.length, key);
      return new String(pt);
   }


   // Instance variables...

   private Cipher _cipher = null;

}
