/*
 * JUnit checks of the local account store. Before each test the store is reset and users.xml and
 * groups.xml are deleted, so every test starts with no accounts. The tests cover seeding by
 * CreateInitialAccounts, both the default administrator and accounts read from an initial accounts
 * file, and encryption of the stored files. They also cover the LocalAccountManager harness and
 * the refusal of malformed, foreign, duplicate and unknown names and of bad logons.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class AccountsTest
{
   @Before
   public void empty() throws Exception
   {
      Scratch.resetStore();
      new File(SecurityConfiguration.storageDirectory(), "users.xml").delete();
      new File(SecurityConfiguration.storageDirectory(), "groups.xml").delete();
   }

   @Test
   public void initialAccountsSeedAdministratorOnceOnly() throws Exception
   {
      // The first run creates administrator with password administrator in the Administrators
      // group. The second run, with that account present, must report that the initial accounts
      // could not be created.
      String out = Scratch.run("", () -> CreateInitialAccounts.main(new String[0]));
      assertTrue(out, out.contains("successfully created"));
      AccessToken token = LocalSecurityManager.logonUser("administrator", "administrator");
      assertArrayEquals(new String[] { Scratch.realm("Administrators") },
         new LocalAccountManager().getUserGroups(token, "administrator"));

      out = Scratch.run("", () -> CreateInitialAccounts.main(new String[0]));
      assertTrue(out, out.contains("could not create the initial accounts"));
   }

   @Test
   public void initialAccountsFileSeedsItsAccountsAndKnownGroups() throws Exception
   {
      // The file lists boss in "administrators", written in lower case, and clerk in Users and the
      // unknown group Sales. Sales is reported as a bad group, but clerk is still created in Users
      // alone.
      File file = new File(SecurityConfiguration.configDir(), SecurityConfiguration.initialAccountsFileName);
      FileUtil.writeFile(file.getPath(), "<accounts><account name=\"boss\" password=\"b0ss\" desc=\"Boss\">"
         + "<group name=\"administrators\"/></account><account name=\"clerk\" password=\"c1erk\">"
         + "<group name=\"Users\"/><group name=\"Sales\"/></account></accounts>");
      try
      {
         String out = Scratch.run("", () -> CreateInitialAccounts.main(new String[0]));
         assertTrue(out, out.contains("Bad group for user: Sales clerk"));
      }
      finally
      {
         // The file is deleted in finally so later tests seed the default administrator again.
         file.delete();
      }
      LocalAccountManager lam = new LocalAccountManager();
      AccessToken boss = LocalSecurityManager.logonUser("boss", "b0ss");
      // boss can list both accounts, and no default administrator is added beside them.
      assertEquals(2, lam.getAccounts(boss).length);
      assertArrayEquals(new String[] { Scratch.realm("Users") }, lam.getUserGroups(boss, "clerk"));
      try
      {
         LocalSecurityManager.logonUser("administrator", "administrator");
         fail("default administrator created beside the listed accounts");
      }
      catch (AuthenticationException expected) {}
   }

   @Test
   public void storeFilesAreEncryptedAndReadBack() throws Exception
   {
      Scratch.resetStore();
      LocalAccountManager lam = new LocalAccountManager();
      lam.addNewUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN,
         new LocalUserAccount(Scratch.realm("dora"), "Secret-Pass", "Dora \"D\" <&>"));
      // users.xml must contain neither the password nor the account name as plain text. Reading
      // the account back must still give the password and the quote, angle and ampersand
      // characters of the description unchanged.
      String users = FileUtil.readFile(new File(SecurityConfiguration.storageDirectory(), "users.xml").getPath());
      assertFalse(users.contains("Secret-Pass"));
      assertFalse(users.contains("dora"));
      assertEquals("Secret-Pass", lam.getUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN, "dora").password());
      assertEquals("Dora \"D\" <&>", lam.getUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN, "dora").desc());
   }

   @Test
   public void harnessListsAccountsForSystemAndLoggedOnUser() throws Exception
   {
      // An empty input line runs the harness as the system and lists each account with its groups.
      // A name and password line pair logs on first; a wrong password prints "Login failed".
      String out = Scratch.run("\n", () -> LocalAccountManager.main(new String[0]));
      assertTrue(out, out.contains("  " + Scratch.realm("administrator") + "\n    " + Scratch.realm("Administrators")));
      out = Scratch.run("administrator\nadministrator\n", () -> LocalAccountManager.main(new String[0]));
      assertTrue(out, out.contains("User: administrator logged in OK"));
      assertTrue(out, out.contains("Groups:\n  " + Scratch.realm("Administrators")));
      out = Scratch.run("administrator\nwrong\n", () -> LocalAccountManager.main(new String[0]));
      assertTrue(out, out.contains("Login failed"));
   }

   @Test
   public void badNamesAndDuplicatesAreRefused() throws Exception
   {
      Scratch.resetStore();
      // Each of these names is refused for both accounts and groups: one with no "@", one with an
      // empty part before or after "@", and one with two "@" signs.
      String[] bad = { "bob", "@realm", "bob@", "a@b@c" };
      for (int i = 0; i < bad.length; i++)
      {
         try { new LocalUserAccount(bad[i], "pw"); fail(bad[i]); } catch (SecurityException expected) {}
         try { new LocalUserGroup(bad[i]); fail(bad[i]); } catch (SecurityException expected) {}
      }
      LocalAccountManager lam = new LocalAccountManager();
      AccessToken system = LocalSecurityManager.SYSTEM_ACCESS_TOKEN;
      try
      {
         lam.addNewUserAccount(system, new LocalUserAccount("bob@ELSEWHERE", "pw"));
         fail("foreign realm");
      }
      catch (SecurityException expected) {}
      try
      {
         // ADMINISTRATOR in this realm must fail with LocalStorageException as a duplicate of the
         // seeded administrator.
         lam.addNewUserAccount(system, new LocalUserAccount(Scratch.realm("ADMINISTRATOR"), "pw"));
         fail("duplicate");
      }
      catch (LocalStorageException expected) {}
      try
      {
         // Deleting an account that does not exist fails with LocalStorageException.
         lam.deleteUserAccount(system, "nobody");
         fail("unknown");
      }
      catch (LocalStorageException expected) {}
   }

   @Test
   public void wrongPasswordAndUnknownAccountFailLogon() throws Exception
   {
      Scratch.resetStore();
      // A password differing only in case, and an unknown account, must both fail logon with
      // AuthenticationException.
      String[][] bad = { { "administrator", "Administrator" }, { "nobody", "administrator" } };
      for (int i = 0; i < bad.length; i++)
      {
         try
         {
            LocalSecurityManager.logonUser(bad[i][0], bad[i][1]);
            fail(bad[i][0]);
         }
         catch (AuthenticationException expected) {}
      }
   }
}
