/*
 * Drives the two command-line consoles by feeding scripted standard input through Scratch.run and
 * splitting the captured output on the "Command: " prompt. Part 0 is whatever comes before the
 * first prompt, and part n is the reply to the n-th command of the script. The store is reset
 * before each test, so accounts added by one test cannot affect another.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ConsoleTest
{
   @Before
   public void seed() throws Exception
   {
      Scratch.resetStore();
   }

   @Test
   public void accountManagerConsole() throws Exception
   {
      String out = Scratch.run("users\nlogon administrator administrator\nadduser bob pw Builder\n"
         + "grpadd Users bob\ngrpadd Administrators bob\nuser bob\ngroups\n"
         + "grpdel Administrators bob\ndeluser bob\nusers\ndeluser\nlogoff\nusers\nfrobnicate\nquit\n",
         () -> LocalAccountManagerClui.main(new String[0]));
      // The script's commands are numbered from 1, so part 1 answers the users command sent before
      // logon, part 4 the first grpadd, part 6 the user display and part 7 the groups listing.
      String[] parts = out.split("Command: ");
      assertTrue(parts[1], parts[1].contains("AccessDeniedException"));
      // The freshly seeded store has no Users group, so adding a member to it fails with the
      // realm-qualified name.
      assertTrue(parts[4], parts[4].contains("Group not found: " + Scratch.realm("Users")));
      assertTrue(parts[6], parts[6].contains("Account name = " + Scratch.realm("bob") + "\nDescription  = Builder"));
      // The account display must show the description but never the password given at creation.
      assertFalse(parts[6], parts[6].contains("= pw"));
      assertTrue(parts[7], parts[7].contains("    " + Scratch.realm("bob")));
      assertFalse(parts[10], parts[10].contains("bob"));
      // Part 11 answers deluser with no argument, which prints the command list instead of
      // deleting anything.
      assertTrue(parts[11], parts[11].startsWith("Local Account Manager commands:"));
      // After logoff, the same users command is denied again.
      assertTrue(parts[13], parts[13].contains("AccessDeniedException"));
      assertTrue(parts[14], parts[14].contains("Bad command: frobnicate"));
      assertTrue(out.endsWith("Local Account Manager CLUI is ending\n"));
   }

   /**
    * The input ends without quit; a console that kept waiting for more input fails on the timeout
    * instead of hanging.
    */
   @Test(timeout = 20000)
   public void consolesEndAtTheEndOfTheirInput() throws Exception
   {
      String out = Scratch.run("users\n", () -> LocalAccountManagerClui.main(new String[0]));
      assertTrue(out, out.endsWith("Local Account Manager CLUI is ending\n"));
      out = Scratch.run("logoff\n", () -> LocalSecurityManagerClui.main(new String[0]));
      assertTrue(out, out.endsWith("Local Security Manager CLUI is ending\n"));
   }

   @Test
   public void securityManagerConsole() throws Exception
   {
      // Creates an ordinary account with the system token so the security console can log on as
      // it.
      new LocalAccountManager().addNewUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN,
         new LocalUserAccount(Scratch.realm("pat"), "pw"));
      String out = Scratch.run("check common read\nlogon administrator administrator\ncheck admins all\n"
         + "logon pat pw\ncheck common read\ncheck admins write\nlogon pat wrong\ncheck\nfoo\nquit\n",
         () -> LocalSecurityManagerClui.main(new String[0]));
      String[] parts = out.split("Command: ");
      // The prompt before the first command shows the logged-off state.
      assertTrue(parts[0], parts[0].endsWith("(NOT LOGGED ON) "));
      assertTrue(parts[1], parts[1].contains("read access to common is denied"));
      assertTrue(parts[3], parts[3].contains("all access to admins is granted"));
      assertTrue(parts[5], parts[5].contains("read access to common is granted"));
      assertTrue(parts[6], parts[6].contains("write access to admins is denied"));
      // After the failed logon, the prompt shows the console logged off rather than still holding
      // the earlier account.
      assertTrue(parts[7], parts[7].contains("Logon failed") && parts[7].endsWith("(NOT LOGGED ON) "));
      // The check command with no arguments prints the command list.
      assertTrue(parts[8], parts[8].startsWith("Local Security Manager commands:"));
      assertTrue(parts[9], parts[9].contains("Bad command: foo"));
      assertTrue(out.endsWith("Local Security Manager CLUI is ending\n"));
   }
}
