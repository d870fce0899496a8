/*
 * Exercises the ticket protocol end to end through LocalTicketManager.requestTicket, which takes
 * and returns XML text. sessionFor plays a client's three steps in order. It authenticates to get
 * a session key and ticket, exchanges that ticket for a service ticket for admin, then presents
 * the service ticket to get a session token. The other tests cover direct logon with expired or
 * foreign-realm tickets, the codes returned for bad requests, and decoding that refuses serialized
 * objects of other classes.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TicketTest
{
   private static XNode parse(String xml)
   {
      Xmlp xmlp = new Xmlp();
      // Fails with the text itself when the reply is not well-formed XML.
      assertTrue(xml, xmlp.parse(xml));
      return xmlp.getRoot();
   }

   /** authrequest, svcrequest and svcloginrequest, as a client runs them. */
   static SessionToken sessionFor(String account, String password) throws Exception
   {
      XNode auth = new XNode("authrequest");
      auth.addAttrib("account", account);
      XNode response = parse(LocalTicketManager.requestTicket(auth.toString()));
      // A code of zero marks success; the reply is then opened with a key derived from the
      // password, so only the right password yields the authresponse block.
      assertEquals("0", response.getAttrib("code"));
      XNode authresponse = TicketProtocol.decryptXmlBlock(response, "response",
         new LocalEncryptionProvider().passwordToKey(password), "authresponse");
      // The session key from the first reply encrypts the service request and decrypts its reply,
      // so this step must come first.
      EncryptionKey sessionKey = TicketProtocol.extractKey(authresponse);

      XNode svc = new XNode("svcrequest");
      // The ticket is forwarded still encrypted, just as it arrived.
      svc.addChild(authresponse.findElement("eauthticket"));
      XNode info = new XNode("srvreqinfo");
      info.createChild("service").addAttrib("name", "admin");
      svc.addChild(TicketProtocol.encryptXmlBlock(info, "esrvreqinfo", sessionKey));
      XNode clientTicket = TicketProtocol.decryptXmlBlock(parse(LocalTicketManager.requestTicket(svc.toString())),
         "response", sessionKey, "clientsrvticket");

      XNode login = new XNode("svcloginrequest");
      login.addChild(clientTicket.findElement("esvcticket"));
      response = parse(LocalTicketManager.requestTicket(login.toString()));
      // The session token element from the final reply is turned back into text and decoded.
      return LocalTicketManager.extractSessionToken(response.findElement("esestoken").toString());
   }

   @Test
   public void ticketsLeadToASessionTokenThatSurvivesTextForm() throws Exception
   {
      Scratch.resetStore();
      SessionToken st = sessionFor("administrator", "administrator");
      assertEquals(SecurityConfiguration.realm(), st.realm());
      // The access token inside the session token is recovered with the server's private key and
      // must grant full access to the admins-only descriptor.
      AccessToken at = st.accessToken(new LocalEncryptionProvider(), SecurityConfiguration.serverPrivateKey());
      assertTrue(LocalSecurityManager.wouldAccessBeAllowed(at, LocalSecurityManager.ADMINS_ONLY_SD, SecurityConstants.GENERIC_ALL));

      // A round trip through text form must keep the account and a recoverable access token.
      SessionToken copy = SessionToken.decodeFromString(st.encodeAsString());
      assertEquals(st.account(), copy.account());
      assertEquals(at.account(), copy.accessToken(new LocalEncryptionProvider(), SecurityConfiguration.serverPrivateKey()).account());
   }

   @Test
   public void ticketLogonRefusesExpiredAndForeignTickets() throws Exception
   {
      Scratch.resetStore();
      EncryptionKey key = new EncryptionKey("DESede");
      // One minute ahead, so the first ticket is still valid when it is checked.
      long later = System.currentTimeMillis() + 60000L;
      assertEquals(Scratch.realm("administrator"), LocalSecurityManager.logonUser(
         new ServiceTicket(SecurityConfiguration.realm(), "administrator", later, key)).account());
      // One ticket expired a millisecond ago and one from another realm; each must be refused.
      Ticket[] bad = {
         new ServiceTicket(SecurityConfiguration.realm(), "administrator", System.currentTimeMillis() - 1, key),
         new ServiceTicket("ELSEWHERE", "administrator", later, key) };
      for (int i = 0; i < bad.length; i++)
      {
         try
         {
            LocalSecurityManager.logonUser(bad[i]);
            // The failure message names the realm, telling which ticket was accepted.
            fail(bad[i].realm());
         }
         catch (AuthenticationException expected) {}
      }
   }

   @Test
   public void badRequestsGetErrorCodes() throws Exception
   {
      Scratch.resetStore();
      // Each pair is a request text and the code its reply must carry: an unknown account, an
      // empty account, unterminated XML, an unknown element, and service or login requests with no
      // content.
      String[][] cases = {
         { "<authrequest account=\"nobody\"/>", "6" },
         { "<authrequest account=\"\"/>", "5" },
         { "<authrequest", "2" },
         { "<ticketplease/>", "4" },
         { "<svcrequest/>", "9" },
         { "<svcloginrequest/>", "14" } };
      for (int i = 0; i < cases.length; i++)
         assertEquals(cases[i][0], cases[i][1], parse(LocalTicketManager.requestTicket(cases[i][0])).getAttrib("code"));
   }

   @Test
   public void decodingRefusesOtherClasses() throws Exception
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bytes);
      oos.writeObject(new java.util.Date());
      oos.flush();
      try
      {
         // A serialized Date, base64-encoded, is passed in place of a token, and decoding must
         // refuse it with SecurityException.
         SessionToken.decodeFromString(new Base64().encode(bytes.toByteArray()));
         fail("foreign class decoded");
      }
      catch (SecurityException expected) {}
   }
}
