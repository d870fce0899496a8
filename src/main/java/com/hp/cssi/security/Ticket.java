package com.hp.cssi.security;

import java.io.Serializable;

/**
 * Base class for all Kerberos Ticket types.
 *  
 */
public class Ticket implements Serializable
   {
   protected String _realm;
   protected String _clientName;
   /**
    * Absolute expiry in epoch milliseconds, compared with System.currentTimeMillis().
    */
   protected long _expires;
   protected EncryptionKey _sessionKey;

   public Ticket(String realm, String clientName, long expires, EncryptionKey sessionKey)
      {
      _realm = realm;
      _clientName = clientName;
      _expires = expires;
      _sessionKey = sessionKey;
      }
    
   public String realm()
      {
      return _realm;
      }

   public String clientName()
      {
      return _clientName;
      }

   public long expires()
      {
      return _expires;
      }

   /**
    * Returns the time to expiration in milliseconds.
    * @return time remaining to the expiration of this ticket in milliseconds.
    */
   public long timeToExpire()
      {
      long now = System.currentTimeMillis();
      // Clamps to 0 once expired, so callers can test for 0; a ticket that expired 1,000 ms ago
      // gives 0, not -1000.
      if(_expires <= now)
         return 0;
      return _expires - now;
      }
    
   public EncryptionKey sessionKey()
      {
      return _sessionKey;
      }
   }
