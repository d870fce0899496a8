package com.hp.cssi.security;

import java.io.Serializable;

public class AuthenticationException
   extends SecurityException
   implements Serializable
{
   static final long serialVersionUID = -3254884984281653921L;


   public AuthenticationException(String source,
				  String userAccount)
   {
      // The message starts with the source. Null arguments appear as "null" through string
      // concatenation.
      super(source + " Authentication failed for user: " + userAccount);

      this.source = source;
      this.userAccount = userAccount;
   }


   // Instance variables...

   // Source of the failure, such as a class or resource name
   public String source;

   // User account
   public String userAccount;
}
