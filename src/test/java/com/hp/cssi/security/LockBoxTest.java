/*
 * Checks a lock box kept in an XML file. Administrators can store, replace, reload, remove and
 * clear entries, and values are not written as plain text. A plain user's token is refused when
 * the box is opened.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class LockBoxTest
{
   @Test
   public void administratorsKeepEncryptedEntriesOthersAreRefused() throws Exception
   {
      Scratch.resetStore();
      File file = new File("lockbox.xml");
      file.delete();
      AccessToken admin = LocalSecurityManager.logonUser("administrator", "administrator");
      LockBox lb = new LockBox(file.getPath(), admin);
      lb.put("one", "first value");
      lb.put("two", "second value");
      lb.put("one", "replaced");
      // The replaced value must not appear in the file text, since entries are stored encrypted.
      assertFalse(FileUtil.readFile(file.getPath()).contains("replaced"));

      // A new instance on the same file shows that the entries persisted.
      lb = new LockBox(file.getPath(), admin);
      assertEquals("replaced", lb.get("one"));
      lb.remove("two");
      assertNull(lb.get("two"));
      assertArrayEquals(new String[] { "one" }, lb.listKeys());
      lb.clear();
      assertEquals(0, lb.listKeys().length);
      // Clearing leaves no lock file beside the box.
      assertFalse(new File(file.getPath() + ".lck").exists());

      new LocalAccountManager().addNewUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN,
         new LocalUserAccount(Scratch.realm("user"), "user"));
      try
      {
         new LockBox(file.getPath(), LocalSecurityManager.logonUser("user", "user"));
         fail("plain user opened the lock box");
      }
      catch (AccessDeniedException expected) {}
   }
}
