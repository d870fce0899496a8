package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

/**
 * Ticket used to receive ServiceTicket objects from the security manager.
 *  
 */
public class TicketGrantingTicket extends Ticket
   {
   /**
    * The eauthticket node is held as given; this class neither reads nor checks it.
    */
   private XNode _eauthticket;

   /**
    * expires is in epoch milliseconds, as in Ticket.
    */
   public TicketGrantingTicket(String realm, String clientName, long expires, EncryptionKey sessionKey, XNode eauthticket)
      {
      super(realm, clientName, expires, sessionKey);
      _eauthticket = eauthticket;
      }

   public XNode getEncAuthTicketNode()
      {
      return _eauthticket;
      }
   }
