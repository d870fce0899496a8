package com.hp.cssi.security.client;

import com.hp.cssi.security.SecurityException;

/**
 * A client could not log on to, or reach, a security server.
 */
public class ClientLoginDeniedException extends SecurityException
{
   public ClientLoginDeniedException(String msg)
   {
      super(msg);
   }
}
