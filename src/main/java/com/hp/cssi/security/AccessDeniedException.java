/*
 * Signals a denied access check by passing source, reason, account, descriptor and requested mask
 * unchanged to AuthorizationException, which builds the message.
 */
package com.hp.cssi.security;

import java.io.Serializable;

public class AccessDeniedException
   extends AuthorizationException
   implements Serializable
{
   static final long serialVersionUID = -4453168564302779591L;


   public AccessDeniedException(String source,
				String reason,
				String userAccount,
				SecurityDescriptor sd,
				long requestedPermissions)
   {
      super(source, reason, userAccount, sd, requestedPermissions);
   }
}
