package com.hp.cssi.security;

/**
 * Maintains the authenticated token for the currently executing thread.
 * 
 */
public class ThreadAccessToken
{
   private static ThreadLocal _local = new ThreadLocal();
   
   public static AccessToken get()
   {
      // Returns null on a thread that has not called attach; each thread sees only its own token.
      return (AccessToken) _local.get();
   }
   
   /**
    * Replaces this thread's token; passing null makes get() return null again.
    */
   public static void attach(AccessToken token)
   {
      _local.set(token);
   }
}
