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
      for (int i = 0; ; i++)
      {
         try
         {
            SecurityClient.getServer(SecurityConfiguration.realm()).realm();
            return SecurityConfiguration.realm();
         }
         catch (Exception ex)
         {
            if (i == 100)
               throw ex;
            Thread.sleep(100);
         }
      }
   }
}
