/*
 * Checked exception for security failures. The no-argument form uses the message "Security".
 */
package com.hp.cssi.security;

import java.io.Serializable;

/**
 * Represents an exception from the security manager.
 *  
 */
public class SecurityException extends Exception implements Serializable
   {
   static final long serialVersionUID = -5291312077057576250L;
   
   public SecurityException()
      {
      super("Security");
      }
   
   public SecurityException(String msg)
      {
      super(msg);
      }
   }
