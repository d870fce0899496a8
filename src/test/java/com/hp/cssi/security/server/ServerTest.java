/*
 * Exercises the RMI security server through the client API. Before each test, TestServer.start
 * gives a running server on a freshly seeded store. The tests cover realm lookup, echo, login,
 * tickets, remote user and group administration, password changes, and the refusal of
 * administration to plain users.
 */
package com.hp.cssi.security.server;

import static org.junit.Assert.*;

import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.LocalUserGroup;
import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SecurityException;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.ClientLoginDeniedException;
import com.hp.cssi.security.client.SecurityClient;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ServerTest
{
   private String realm;

   @Before
   public void server() throws Exception
   {
      realm = TestServer.start();
   }

   @Test
   public void realmEchoLogonAndTicketsOverKeyedSockets() throws Exception
   {
      SecurityServerInterface server = SecurityClient.getServer(realm);
      // The client gets the RMI stub rather than a local object, so every call below crosses the
      // remote boundary.
      assertTrue(server instanceof SecurityServerImpl_Stub);
      assertEquals(realm, server.realm());
      assertEquals("ping", server.echo("ping"));
      // Login takes the plain name, but the token's account is the Scratch.realm form of it.
      assertEquals(Scratch.realm("administrator"), SecurityClient.login(realm, "administrator", "administrator").account());
      try
      {
         SecurityClient.login(realm, "administrator", "nope");
         fail("bad password accepted");
      }
      catch (ClientLoginDeniedException expected) {}
      // requestTicket takes an XML auth request and answers in XML: a known account gets response
      // code 0, and an unknown one gets code 6.
      assertTrue(server.requestTicket("<authrequest account=\"administrator\"/>").startsWith("<response code=\"0\">"));
      assertTrue(server.requestTicket("<authrequest account=\"nobody\"/>").startsWith("<response code=\"6\""));
      try
      {
         // The .invalid top-level domain never resolves, so the lookup fails, and that failure
         // reaches the caller as ClientLoginDeniedException.
         SecurityClient.getServer("no-such-host.invalid");
         fail("unreachable server");
      }
      catch (ClientLoginDeniedException expected) {}
   }

   @Test
   public void remoteAdministrationOfUsersAndGroups() throws Exception
   {
      SessionToken st = SecurityClient.login(realm, "administrator", "administrator");
      SecurityAdministrationInterface sai = SecurityClient.getAdministrationInterface(realm, st);
      assertEquals(realm, sai.realm());
      String admins = Scratch.realm("Administrators");
      // The seeded store holds exactly one user and one group.
      assertEquals(Arrays.asList(Scratch.realm("administrator")), Arrays.asList(sai.getUsers(st)));
      assertEquals(Arrays.asList(admins), Arrays.asList(sai.getGroups(st)));

      sai.addUser(st, "erin", "pw", "Engineer");
      LocalUserAccount erin = sai.getUser(st, "erin");
      assertEquals("Engineer", erin.desc());
      erin.setDesc("Lead");
      // Changes to the fetched account reach the server only through updateUser, which also sets
      // the user's groups to the given array.
      sai.updateUser(st, erin, new String[] { admins });
      assertEquals("Lead", sai.getUser(st, "erin").desc());
      assertEquals(Arrays.asList(admins), Arrays.asList(sai.getUserGroups(st, "erin")));

      LocalUserGroup group = sai.getGroup(st, admins);
      group.removeUser(Scratch.realm("erin"));
      group.setDesc("The administrators");
      // Removing erin from the group and saving it also empties erin's group list, so membership
      // reads the same from the user side and the group side.
      sai.updateGroup(st, group);
      assertEquals("The administrators", sai.getGroup(st, admins).desc());
      assertEquals(0, sai.getUserGroups(st, "erin").length);

      // Deleting by the Scratch.realm name leaves only the administrator.
      sai.deleteUser(st, Scratch.realm("erin"));
      assertEquals(1, sai.getUsers(st).length);
   }

   @Test
   public void passwordChangesOnlyWithTheCurrentOne() throws Exception
   {
      SessionToken admin = SecurityClient.login(realm, "administrator", "administrator");
      SecurityClient.getAdministrationInterface(realm, admin).addUser(admin, "finn", "old", "");
      SecurityServerInterface server = SecurityClient.getServer(realm);
      SessionToken finn = SecurityClient.login(realm, "finn", "old");
      try
      {
         // changePassword requires the current password; a wrong one raises SecurityException and
         // leaves the old password valid.
         server.changePassword(finn, "wrong", "new");
         fail("changed without the current password");
      }
      catch (SecurityException expected) {}
      server.changePassword(finn, "old", "new");
      SecurityClient.login(realm, "finn", "new");
      try
      {
         SecurityClient.login(realm, "finn", "old");
         fail("old password still works");
      }
      catch (ClientLoginDeniedException expected) {}
   }

   @Test
   public void plainUserIsDeniedAdministration() throws Exception
   {
      SessionToken admin = SecurityClient.login(realm, "administrator", "administrator");
      SecurityClient.getAdministrationInterface(realm, admin).addUser(admin, "gus", "pw", "");
      SessionToken gus = SecurityClient.login(realm, "gus", "pw");
      // A plain user can still obtain the administration interface, but each call on it is refused
      // with SecurityException.
      SecurityAdministrationInterface sai = SecurityClient.getAdministrationInterface(realm, gus);
      try
      {
         sai.getUsers(gus);
         fail("plain user listed the users");
      }
      catch (SecurityException expected) {}
      try
      {
         sai.addUser(gus, "hal", "pw", "");
         fail("plain user added a user");
      }
      catch (SecurityException expected) {}
   }
}
