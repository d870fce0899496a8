/*
 * JUnit checks of access control. They run the main harnesses of LocalSecurityManager,
 * SecurityDescriptor and Permissions and inspect the strings Scratch.run returns. They check that
 * a matching deny entry wins over an accept entry, that accept must cover every requested bit, and
 * that a null token or descriptor is refused. They also check that a group principal differs from
 * a user of the same name, that generic permissions expand to their specific bits, and that a
 * matching SACL entry produces an audit line while the common descriptor produces none.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class AccessTest implements SecurityConstants
{
   @Test
   public void harnessesGrantAdministratorAndRenderDescriptors() throws Exception
   {
      Scratch.resetStore();
      String out = Scratch.run("", () -> LocalSecurityManager.main(new String[0]));
      assertTrue(out, out.contains("Authentication provider: Local Authentication Provider"));
      assertTrue(out, out.contains("administrator is granted access"));
      out = Scratch.run("", () -> SecurityDescriptor.main(new String[0]));
      assertTrue(out, out.contains("<deny>") && out.contains("account=\"BadBoy\""));
      out = Scratch.run("", () -> Permissions.main(new String[0]));
      assertTrue(out, out.contains("GENERIC_READ|GENERIC_WRITE\n<permissions bitmask=\"0300000000000000\"/>"));
   }

   @Test
   public void denyComesBeforeAcceptAndAcceptNeedsEveryPermission() throws Exception
   {
      SecurityDescriptor sd = LocalSecurityManager.createSystemSecurityDescriptor("doc");
      // Everyone is accepted for GENERIC_ALL before bob is denied GENERIC_WRITE. bob can still
      // read but not write, and ann, who matches no deny entry, can write.
      sd.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP, GENERIC_ALL);
      sd.addDaclDenyAce(Principal.makeUser("bob", SecurityConfiguration.realm()), GENERIC_WRITE);
      AccessToken bob = new AccessToken(Scratch.realm("bob"));
      AccessToken ann = new AccessToken(Scratch.realm("ann"));

      assertTrue(LocalSecurityManager.wouldAccessBeAllowed(bob, sd, GENERIC_READ));
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(bob, sd, GENERIC_WRITE));
      assertTrue(LocalSecurityManager.wouldAccessBeAllowed(ann, sd, GENERIC_WRITE));
      try
      {
         LocalSecurityManager.checkAccess(bob, sd, GENERIC_WRITE);
         fail("deny ace ignored");
      }
      catch (AccessDeniedException expected) {}

      SecurityDescriptor readOnly = LocalSecurityManager.createSystemSecurityDescriptor("doc");
      readOnly.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP, GENERIC_READ);
      // A read-only grant does not satisfy read plus write, because every requested bit must be
      // accepted.
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(ann, readOnly, GENERIC_READ | GENERIC_WRITE));
      // A null token or a null descriptor gives false rather than an exception.
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(null, readOnly, GENERIC_READ));
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(ann, null, GENERIC_READ));
   }

   @Test
   public void everyoneGroupIsNotAUserOfThatName()
   {
      Principal everyone = LocalSecurityAccounts.BUILTIN_EVERYONE_GRP;
      assertFalse(everyone.equals(Principal.makeUser(EVERYONE_GRPNAME)));
      assertEquals("Principal: Everyone " + EVERYONE_GRPNAME, everyone.toString());
   }

   @Test
   public void genericPermissionsMapToTheirSpecificBits() throws Exception
   {
      GenericPermissionMap map = new GenericPermissionMap();
      // Execute expands to read plus execute, and GENERIC_ALL to read, write, execute and delete.
      // Non-generic bits such as DELETE|5 come back unchanged.
      assertEquals(GENERIC_READ | GENERIC_EXECUTE, map.mapPermissions(GENERIC_EXECUTE));
      assertEquals(GENERIC_READ | GENERIC_WRITE | GENERIC_EXECUTE | DELETE, map.mapPermissions(GENERIC_ALL));
      assertEquals(DELETE | 5L, map.mapPermissions(DELETE | 5L));

      // execute implies read, so an ace of read alone does not grant execute
      SecurityDescriptor sd = LocalSecurityManager.createSystemSecurityDescriptor("tool");
      sd.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP, GENERIC_READ);
      AccessToken ann = new AccessToken(Scratch.realm("ann"));
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(ann, sd, GENERIC_EXECUTE));
      // The common descriptor grants read to ann but not write.
      assertTrue(LocalSecurityManager.wouldAccessBeAllowed(ann, LocalSecurityManager.COMMON_ACCESS_SD, GENERIC_READ));
      assertFalse(LocalSecurityManager.wouldAccessBeAllowed(ann, LocalSecurityManager.COMMON_ACCESS_SD, GENERIC_WRITE));
   }

   @Test
   public void saclMatchWritesAnAuditEvent() throws Exception
   {
      SecurityDescriptor sd = LocalSecurityManager.createSystemSecurityDescriptor("audited");
      sd.addSaclAce(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP, GENERIC_READ);
      sd.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP, GENERIC_READ);
      // With a SACL entry for Everyone on read, the check's returned text must hold an ",Audit,"
      // line naming ann's account.
      String out = Scratch.run("", () -> LocalSecurityManager.checkAccess(new AccessToken(Scratch.realm("ann")), sd, GENERIC_READ));
      assertTrue(out, out.contains(",Audit,") && out.contains(Scratch.realm("ann")));
      out = Scratch.run("", () -> LocalSecurityManager.checkAccess(new AccessToken(Scratch.realm("ann")),
         LocalSecurityManager.COMMON_ACCESS_SD, GENERIC_READ));
      assertFalse(out, out.contains("Audit"));
   }
}
