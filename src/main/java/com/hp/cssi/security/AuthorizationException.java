package com.hp.cssi.security;

import java.io.Serializable;

public class AuthorizationException
   extends SecurityException
   implements Serializable
{
   static final long serialVersionUID = -5617834840134588026L;


   public AuthorizationException(String source,
				 String reason,
				 String userAccount,
				 SecurityDescriptor sd,
				 long requestedPermissions)
   {
      // The message joins source, reason, account and the permission text with single spaces;
      // nulls print as "null". The descriptor is kept only in the field, not in the message.
      super(source + " " +
	    reason + " " +
	    userAccount + " " +
	    (new Permissions(requestedPermissions)).toString());

      this.source = source;
      this.reason = reason;
      this.userAccount = userAccount;
      this.securityDescriptor = sd;
      this.requestedPermissions = requestedPermissions;
   }


   // Instance variables...

   // Source of the failure, such as a class or resource name
   public String source;

   // Human-readable reason for failure or access denial,
   // such as an error message or an event description.
   public String reason;

   // User account
   public String userAccount;

   // Security descriptor
   public SecurityDescriptor securityDescriptor;

   // requestedPermissions
   public long requestedPermissions;
}
