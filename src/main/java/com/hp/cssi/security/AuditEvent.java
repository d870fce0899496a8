/*
 * Logs an audited access as a WARNING security event; getKeyValues appends the descriptor text and
 * the requested mask, rendered through Permissions, to a copy of the base class's pairs.
 */
package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.List;

public class AuditEvent
   extends SecurityEvent
{
   public AuditEvent(String source,
		     String userAccount,
		     SecurityDescriptor sd,
		     long permissions)
   {
      // Key values follow the same layout as AccessDeniedEvent.
      super(WARNING,
	    "Audit",
	    source,
	    userAccount);

      _sd = sd;
      _permissions = permissions;
   }


   public List getKeyValues()
   {
      ArrayList al = new ArrayList(super.getKeyValues());
      al.add(new StringPair("Descriptor", _sd.toString()));
      al.add(new StringPair("Permissions", (new Permissions(_permissions)).toString()));
      return al;
   }


   private SecurityDescriptor _sd;
   private long _permissions;
}
