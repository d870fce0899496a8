package com.hp.cssi.security;

/**
 * An Authentication Ticket is a Ticket that carries a realm, the
 * client name, an expiration time and a session key.
 *
 */
public class AuthenticationTicket
   extends Ticket
{
   /**
    * Create a new Authentication Ticket from raw data
    *
    * @param realm realm of the ticket
    * @param clientName user account name or token
    * @param expires indicates when the ticket expires
    * @param sessionKey session key carried in the ticket
    **/
   public AuthenticationTicket(String realm, String clientName, long expires, EncryptionKey sessionKey)
   {
      // Adds no state of its own; all four values are held by Ticket unchanged.
      super(realm, clientName, expires, sessionKey);
   }

}
