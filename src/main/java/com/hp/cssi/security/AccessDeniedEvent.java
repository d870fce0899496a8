/*
 * Records a denied access request as a CRITICAL security event, keeping the target descriptor and
 * requested permission mask so getKeyValues can append them after the base class's key/value
 * pairs.
 */
package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.List;

public class AccessDeniedEvent
   extends SecurityEvent
{
   public AccessDeniedEvent(String source,
			    String userAccount,
			    SecurityDescriptor sd,
			    long permissions)
   {
      // Both constructors pass the same severity and message; they differ only in the comment.
      super(CRITICAL,
	    "Access denied",
	    source,
	    userAccount);

      _sd = sd;
      _permissions = permissions;
   }


   public AccessDeniedEvent(String source,
			    String userAccount,
			    SecurityDescriptor sd,
			    long permissions,
			    String comment)
   {
      super(CRITICAL,
	    "Access denied",
	    source,
	    userAccount,
	    comment);

      _sd = sd;
      _permissions = permissions;
   }


   public List getKeyValues()
   {
      // Appends to a copy of the base pairs, leaving that list unchanged; a null descriptor throws
      // NullPointerException here.
      ArrayList al = new ArrayList(super.getKeyValues());
      al.add(new StringPair("Descriptor", _sd.toString()));
      al.add(new StringPair("Permissions", (new Permissions(_permissions)).toString()));
      return al;
   }


   private SecurityDescriptor _sd;
   private long _permissions;
}
