/*
 * Caches tickets in a map keyed by account@realm, plus an optional "-extrakey" suffix. Both public
 * methods are synchronized and first drop tickets whose time to expire is zero, so getTicket never
 * returns an expired ticket.
 */
package com.hp.cssi.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class TicketCache implements Serializable
   {
   private HashMap _cache = new HashMap(10);
    
   /**
    * Get rid of any expired ticket
    */
   private void _flush()
      {
      // Removing through the iterator avoids ConcurrentModificationException. This runs only
      // inside the synchronized methods.
      Iterator it = _cache.keySet().iterator();
      while(it.hasNext())
         {
         String key = (String)it.next();
         Ticket ticket = (Ticket)_cache.get(key);
         // Ticket.timeToExpire returns 0 once the expiry time is at or before now.
         if (ticket.timeToExpire() == 0)
            {
            System.out.println("The ticket: "+key+" has expired");
            it.remove();
            }
         }
      }
    
   /**
    * Retrieves the cached ticket for the specified principle and realm
    * or returns null if no ticket is cached.
    */
   public synchronized Ticket getTicket(String realm, String account, String extrakey)
      {
      _flush();
      String key = _makeKey(realm, account, extrakey);
      if(!_cache.containsKey(key))
         {
         System.out.println("No ticket for : " + key + " is in the cache");
         return null;
         }
      System.out.println("Returning ticket for : " + key + " from the cache");
      return (Ticket)_cache.get(key);
      }

   public synchronized void addTicket(Ticket ticket, String extrakey)
      {
      _flush();
      // Stored under the ticket's own realm and client name. A later put with the same key
      // replaces the earlier ticket.
      String key = _makeKey(ticket.realm(), ticket.clientName(), extrakey);
      System.out.println("Adding ticket for : "+key+" to the cache");
      _cache.put(key, ticket);
      }

   private String _makeKey(String realm, String account, String extrakey)
      {
      String key = account+"@"+realm;
      // For example, realm "R", account "bob" and extrakey "svc" give "bob@R-svc". A null or empty
      // extrakey gives "bob@R", so these two cases share one entry.
      if (extrakey!=null && extrakey.length()!=0)
         key = key + "-" + extrakey;
      return key;
      }
   }
