package com.hp.cssi.security;

import java.io.Serializable;

/**
 * A ticket received from the security manager that is used to access
 * a service.
 *  
 */
public class ServiceTicket extends Ticket implements Serializable
   {
   /**
    * Adds nothing to Ticket; only the type marks it as a service ticket.
    */
   public ServiceTicket(String realm, String clientName, long expires, EncryptionKey sessionKey)
      {
      super(realm, clientName, expires, sessionKey);
      }
   }
