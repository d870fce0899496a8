/*
 * Checks that JcoreServer.main brings up a working security server. It resets the store, waits for
 * the realm's server, then echoes through it and logs in as administrator, expecting the one
 * seeded user.
 */
package com.hp.cssi.security.server;

import static org.junit.Assert.*;

import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SecurityConfiguration;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.server.jcore.JcoreServer;

import org.junit.Test;

/** Runs in a JVM of its own (see pom.xml): the component framework starts the server. */
public class JcoreServerTest
{
   @Test
   public void profileStartsTheSecurityServerComponent() throws Exception
   {
      Scratch.resetStore();
      // As a daemon thread, the host cannot keep the JVM running after the test, even if main
      // blocks.
      Thread host = new Thread(() -> JcoreServer.main(new String[0]));
      host.setDaemon(true);
      host.start();
      String realm = SecurityConfiguration.realm();
      SecurityServerInterface server = TestServer.await(realm);
      assertEquals("hello", server.echo("hello"));
      SessionToken st = SecurityClient.login(realm, "administrator", "administrator");
      assertEquals(1, SecurityClient.getAdministrationInterface(realm, st).getUsers(st).length);
   }
}
