package com.hp.cssi.security.server;

import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SecurityConfiguration;
import com.hp.cssi.security.client.SecurityClient;

/**
 * Starts the RMI security server once in the test JVM, as RmiSecurityServer.main does, on a
 * freshly seeded scratch store.
 */
public class TestServer
{
   private static boolean _started = false;

   public static synchronized String start() throws Exception
   {
      Scratch.resetStore();
      if (!_started)
      {
         new RmiSecurityServer().start();
         _started = true;
      }
      await(SecurityConfiguration.realm());
      return SecurityConfiguration.realm();
   }

   /** Waits until the security server of the realm answers. */
   public static SecurityServerInterface await(String realm) throws Exception
   {
      for (int i = 0; ; i++)
      {
         try
         {
            SecurityServerInterface server = SecurityClient.getServer(realm);
            server.realm();
            return server;
         }
         catch (Exception ex)
         {
            if (i == 200)
               throw ex;
            Thread.sleep(100);
         }
      }
   }
}
