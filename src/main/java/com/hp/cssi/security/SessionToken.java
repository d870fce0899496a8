package com.hp.cssi.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An encoded session token that can be used by CSSI
 * components that have access to the core server. For example this object 
 * can be stored in a servlet HttpSession instance.
 * 
 */
public class SessionToken implements Serializable
{
   /**
    * Only these four fields are serialized; the decrypted token is transient and is rebuilt on the
    * first accessToken call after decoding.
    */
   private ServiceTicket _svcticket;
   private String _accessToken; 
   private String _realm;
   private String _account;
   
   /**
    * Special transient data used to improve performance 
    * (cache the access token once it is decoded).
    */
   private transient AccessToken _decryptedAccessToken = null; 
   
   
   /**
    * Constructor.
    * The access token is stored encrypted with the given provider and key.
    */
   public SessionToken(String realm, 
               ServiceTicket ticket, 
               AccessToken token,
               EncryptionProvider provider,
               EncryptionKey key) throws EncryptionException
   {
      _realm = realm;
      _svcticket = ticket;
      // The account is kept in clear so account() works without a key; the token itself is stored
      // only as its encrypted string.
      _account = token.account();
      _accessToken = token.encrypt(provider, key);
   }


   public String realm() { return _realm; }
   
   public String account() { return _account; }
   
   /**
    * Decrypts once and caches the result; later calls return the cached token and ignore the
    * provider and key passed. If decrypt throws, nothing is cached and the next call tries again.
    */
   public AccessToken accessToken(EncryptionProvider provider,
                                  EncryptionKey key) throws EncryptionException
   { 
      if (_decryptedAccessToken == null)
      {
         _decryptedAccessToken = AccessToken.decrypt(provider, 
                                                     key, 
                                                     _accessToken);
      }
      
      return _decryptedAccessToken;
   }
   
   public ServiceTicket serviceTicket() { return _svcticket; }

   /**
    * Always one day, independent of the service ticket's own expiry: 24*60*60*1000 = 86,400,000
    * ms, which fits in int before widening to long.
    */
   public long timeToExpire()
   {      
      final long ONE_DAY_IN_MILLIS = (24 * 60 * 60 * 1000);
      return ONE_DAY_IN_MILLIS;
   }
   
   /**
    * Java-serializes this token and Base64-encodes it into one line so it can be stored as text.
    */
   public String encodeAsString() throws SecurityException
   {
      try
      {         
         /*
          * Get the contents as a base64 string.
          */
         
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ObjectOutputStream oos = new ObjectOutputStream( 
                                   new BufferedOutputStream(bos));
         oos.writeObject(this);
         // Pushes the buffered bytes into bos; without the flush toByteArray could miss the tail
         // of the stream.
         oos.flush();
         
         Base64 encoder = new Base64();
         String base64 = encoder.encode(bos.toByteArray());
         
         // Removes any CRLF line breaks from the encoded output so the result is a single line.
         base64 = replaceAll(base64, "\r\n", "");
         
         return base64;
      }
      catch(IOException ex)
      {
         throw new SecurityException("failed to encode session token");
      }
   }
   
   
   /**
    * Inverse of encodeAsString. Every decode, class or type failure surfaces as the same
    * SecurityException, without the cause.
    */
   public static SessionToken decodeFromString(String data) throws SecurityException
   {
      try
      {
         /*
          * Decode the the string as a base64 "blob" for casting back into 
          * an instance of this object.
          */
         
         Base64 decoder = new Base64();
         byte[] byteData = decoder.decode(data);

         ByteArrayInputStream bin = new ByteArrayInputStream(byteData);
         ObjectInputStream oin = new ObjectInputStream(
                                    new BufferedInputStream(bin))
         {
            // Checks each class named in the stream before it is loaded, so readObject can only
            // instantiate classes isTokenClass allows.
            protected Class resolveClass(ObjectStreamClass desc)
               throws IOException, ClassNotFoundException
            {
               if (!isTokenClass(desc.getName()))
               {
                  throw new InvalidClassException(desc.getName(),
                                                  "unexpected class in session token");
               }
               return super.resolveClass(desc);
            }
         };
         Object obj = oin.readObject();
         // The stream could hold another allowed class at the top level; anything but a
         // SessionToken is rejected.
         if (!(obj instanceof SessionToken))
         {
            throw new SecurityException("failed to decode session token");
         }
         return (SessionToken) obj;
      }
      catch(ClassNotFoundException ex)
      {
         throw new SecurityException("failed to decode session token");
      }
      catch(java.io.IOException ex)
      {
         throw new SecurityException("failed to decode session token");
      }
  }

   /**
    * Classes that may make up the serialized form of a session token.
    */
   private static boolean isTokenClass(String name)
   {
      // Any class in this package is accepted.
      if (name.startsWith("com.hp.cssi.security."))
         return true;
      // Two-character names starting with '[' are primitive arrays such as "[B"; object arrays
      // have longer names and fail.
      if (name.length() == 2 && name.charAt(0) == '[')
         return true;
      // Boxed primitives and String only; Number appears in the stream as the serialized
      // superclass of the numeric wrappers. The service ticket's session key is a
      // SecretKeySpec.
      return name.equals("java.lang.String")
          || name.equals("javax.crypto.spec.SecretKeySpec")
          || name.equals("java.lang.Number")
          || name.equals("java.lang.Long")
          || name.equals("java.lang.Integer")
          || name.equals("java.lang.Short")
          || name.equals("java.lang.Byte")
          || name.equals("java.lang.Boolean")
          || name.equals("java.lang.Character")
          || name.equals("java.lang.Double")
          || name.equals("java.lang.Float");
   }
   
   
   /** 
    * Replaces the first occurance of one string with a new string in 
    * a string. 
    * 
    * @param content the content we will be replacing a string in.
    * @param oldText the text we want to be changing.
    * @param newText the text we want to replace oldText with.
    * @return the new string with the (first occurance of) the text replaced.
    */
   private String replace(String content, String oldText, String newText) 
   {
     StringBuffer buffer = new StringBuffer(content);
     int begin = content.indexOf(oldText);
     int end = begin + oldText.length();
     buffer.replace(begin, end, newText);
     return buffer.toString();
   }

   /** 
    * Replaces all occurances of one string with a new string in 
    * a string. 
    * 
    * @param content the content we will be replacing a string in.
    * @param oldText the text we want to be changing.
    * @param newText the text we want to replace oldText with.
    * @return the new string with the occurances of the text replaced.
    */
   private String replaceAll(String content, String oldText, String newText) 
   {
     String result = content;
     // Each pass replaces one occurrence and rescans from the start; newText must not contain
     // oldText or the loop never ends.
     while (result.indexOf(oldText) != -1) 
     {
       result = replace(result, oldText, newText);
     }     
     return result;
   }

 }
