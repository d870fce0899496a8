/*
 * A SecurityException subtype that only carries the caller's message, so callers can catch this
 * case on its own.
 */
package com.hp.cssi.security;

import java.io.Serializable;

public class BadEncryptionKeyException
   extends SecurityException
   implements Serializable
{
   static final long serialVersionUID = 3211090376454498313L;


   public BadEncryptionKeyException(String msg)
   {
      super(msg);
   }
}
