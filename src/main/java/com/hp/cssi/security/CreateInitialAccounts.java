package com.hp.cssi.security;

/**
 * CreateInitialAccounts
 *
 * Run by the system administrator when building
 * a new system to create the initial set of accounts.
 *
 */
public class CreateInitialAccounts
{
   public static void main(String[] args)
   {
      // Startup the LocalAccountManager...
      LocalAccountManager lam = null;
      try
      {
	 // If storage cannot be initialized, nothing is created and the program stops here.
	 lam = new LocalAccountManager();
      }
      catch(LocalStorageException ex)
      {
	 System.err.println("The Local Account Manager could not initialize the local storage");
	 return;
      }

      // Try to create the initial set of accounts.
      if(lam.createInitialConfiguration() == false)
      {
	 // A false result may only mean some accounts already exist, so rerunning on a built system
	 // reports this. main returns normally in every case.
	 System.err.println("The Local Account Manager could not create the initial accounts");
	 System.err.println("(Some accounts may already exist)");
	 return;
      }

      // All good
      System.out.println("The Local Account Manager successfully created the initial set of accounts");
   }
}
