/*
 * Records one security event: its severity, type, source, user account and an optional comment. It
 * is time-stamped when constructed. getKeyValues turns the event into an ordered list of
 * label/value StringPair entries for display or logging.
 */
package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecurityEvent
{
   private int _severity;
   private String _type;
   private Date _date;
   private String _source;
   private String _userAccount;
   private String _comment;

   /**
    * Severity levels understood by getKeyValues. Any other value gives a null severity label.
    */
   public static final int INFORMATION = 1;
   public static final int WARNING = 2;
   public static final int CRITICAL = 3;

   public SecurityEvent(int severity, String type, String source, String userAccount, String comment)
   {
      _severity = severity;
      _type = type;
      _date = new Date(System.currentTimeMillis());
      _source = source;
      _userAccount = userAccount;
      _comment = comment;
   }

   /**
    * Leaves the comment null, so getKeyValues adds no Comment pair.
    */
   public SecurityEvent(int severity, String type, String source, String userAccount)
   {
      _severity = severity;
      _type = type;
      _date = new Date(System.currentTimeMillis());
      _source = source;
      _userAccount = userAccount;
      _comment = null;
   }
   
   public int severity() 
   {
      return _severity; 
   }
   
   public Date date()
   {
      return _date; 
   }
   
   public List getKeyValues()
   {
      // Capacity 10 is enough for the six pairs at most that get added.
      ArrayList al = new ArrayList(10);

      al.add(new StringPair("Event", _type));
      
      // For a severity other than 1, 2 or 3, sev stays null. A Severity pair with a null value is
      // still added.
      String sev = null;
      switch (_severity)
      {
         case INFORMATION:
            sev = "Information";
            break;

         case WARNING:
            sev = "Warning";
            break;

         case CRITICAL:
            sev = "Critical";
            break;

         default:
            break;
      }

      al.add(new StringPair("Severity", sev));

      al.add(new StringPair("Time", _date.toString()));

      al.add(new StringPair("Source", _source));

      al.add(new StringPair("User", _userAccount));
      
      // The Comment pair is added last and only when a comment was given.
      if (_comment != null)
         al.add(new StringPair("Comment", _comment));

      return al;
   }
}
