package com.hp.cssi.security;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in a JVM of its own (see pom.xml) with the stand-in JAAS file and the Windows provider
 * listed after the local one in the scratch security.cfg.
 */
public class WindowsLogonTest
{
   @BeforeClass
   public static void windowsProvider() throws Exception
   {
      File cfg = new File("../security/config/security.cfg");
      String text = FileUtil.readFile(cfg.getPath());
      FileUtil.writeFile(cfg.getPath(), text.replace("<provider name=\"local\"/>",
         "<provider name=\"local\"/><provider name=\"Windows\"/>"));
      Scratch.resetStore();
   }

   @Test
   public void windowsGroupsMapToBuiltInGroups() throws Exception
   {
      List admin = Arrays.asList(LocalSecurityManager.logonUser("winadmin", "secret").groups());
      assertTrue(admin.toString(), admin.contains(LocalSecurityAccounts.BUILTIN_ADMINS_GRP.fullName()));
      assertTrue(admin.toString(), admin.contains(LocalSecurityAccounts.BUILTIN_USERS_GRP.fullName()));

      AccessToken plain = LocalSecurityManager.logonUser("someone", "secret");
      assertFalse(Arrays.asList(plain.groups()).contains(LocalSecurityAccounts.BUILTIN_ADMINS_GRP.fullName()));
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(plain, LocalSecurityManager.ADMINS_ONLY_SD, SecurityConstants.GENERIC_READ));

      // local accounts still go through the local provider first
      assertEquals(Scratch.realm("administrator"), LocalSecurityManager.logonUser("administrator", "administrator").account());
      try
      {
         LocalSecurityManager.logonUser("winadmin", "");
         fail("empty password accepted");
      }
      catch (AuthenticationException expected) {}
   }
}
