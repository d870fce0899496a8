/*
 * Imports users and groups from a second security server into the one started for the test,
 * through the import dialog of the users panel. The second server runs as a separate process
 * inside a network namespace joined to the host by a veth pair. It works from a copied store that
 * holds one extra user in a group this realm lacks, and the local store is reset after the copy.
 * The test is skipped when the namespace cannot be set up, and the After method kills the process
 * and deletes the namespace however far the test got.
 */
package com.hp.cssi.security.gui;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.hp.cssi.security.AccessToken;
import com.hp.cssi.security.LocalAccountManager;
import com.hp.cssi.security.LocalSecurityManager;
import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.LocalUserGroup;
import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SecurityConfiguration;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.server.SecurityAdministrationInterface;
import com.hp.cssi.security.server.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * Imports from a second security server, which runs from its own copy of security/ in a network
 * namespace of its own (its address 10.231.0.2, reached over a veth pair), since both servers
 * use the same ports.
 */
public class ImportTest
{
   /**
    * The namespace name and the address the second server takes inside it.
    */
   static final String NETNS = "security-import-test", HOST = "10.231.0.2";
   Process second;

   static int sh(String command) throws Exception
   {
      // Runs a shell command with the test's own output streams and returns its exit status, so
      // callers can test for zero.
      return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
   }

   @After
   public void stop() throws Exception
   {
      // second stays null when the test was skipped or failed before starting the process.
      if (second != null)
         second.destroyForcibly().waitFor();
      // Errors from deleting a namespace that does not exist are discarded.
      sh("ip netns del " + NETNS + " 2>/dev/null");
   }

   /** The second server's store: user kim, in the group Staff that this realm lacks. */
   File secondSecurityFolder() throws Exception
   {
      AccessToken system = LocalSecurityManager.SYSTEM_ACCESS_TOKEN;
      LocalAccountManager lam = new LocalAccountManager();
      // The account and group go into the current store only so they can be copied; resetStore
      // below removes them, leaving this realm with just its seeded accounts.
      lam.addNewUserAccount(system, new LocalUserAccount(Scratch.realm("kim"), "pw", "Keeper"));
      LocalUserGroup staff = new LocalUserGroup(Scratch.realm("Staff"), "Staff");
      staff.addUser(Scratch.realm("kim"));
      lam.updateGroup(system, staff);
      File folder = new File("../../scratch-import/security");
      // Only plain files from config and the store directory are copied; subdirectories are
      // skipped.
      File[] from = { new File("config"), new File(SecurityConfiguration.storageDirectory()) };
      for (int i = 0; i < from.length; i++)
      {
         File to = new File(folder, from[i].getName());
         to.mkdirs();
         File[] files = from[i].listFiles();
         for (int f = 0; f < files.length; f++)
            if (files[f].isFile())
               Files.copy(files[f].toPath(), new File(to, files[f].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      Scratch.resetStore();
      return folder;
   }

   @Test
   public void importCopiesUsersAndGroupsOfAnotherServer() throws Exception
   {
      String realm = TestServer.start();
      // Creates the namespace and the veth pair, moves one end inside, addresses both ends on a
      // /30 subnet and brings up the loopback inside. Because the steps are joined with &&, any
      // failure gives a non-zero status and skips the test.
      assumeTrue("needs root and ip netns", sh("ip netns add " + NETNS
         + " && ip link add vsec0 type veth peer name vsec1 && ip link set vsec1 netns " + NETNS
         + " && ip addr add 10.231.0.1/30 dev vsec0 && ip link set vsec0 up"
         + " && ip netns exec " + NETNS + " sh -c 'ip link set lo up && ip addr add " + HOST
         + "/30 dev vsec1 && ip link set vsec1 up'") == 0);
      File folder = secondSecurityFolder();
      // The server runs inside the namespace with the test's Java and class path. It works from
      // the copied folder and advertises the namespace address to RMI clients.
      second = new ProcessBuilder("ip", "netns", "exec", NETNS, System.getProperty("java.home") + "/bin/java",
         "-Djava.rmi.server.hostname=" + HOST, "-cp", System.getProperty("java.class.path"),
         "com.hp.cssi.security.server.RmiSecurityServer").directory(folder).inheritIO().start();
      // Waits until the second server answers before importing.
      TestServer.await(HOST);

      SessionToken admin = SecurityClient.login(realm, "administrator", "administrator");
      SecurityAdministrationInterface sai = SecurityClient.getAdministrationInterface(realm, admin);
      // Before the import, this realm has a single user.
      assertEquals(1, sai.getUsers(admin).length);
      JFrame frame = new JFrame();
      UsersListPanel[] panel = new UsersListPanel[1];
      Gui.onEdt(() -> {
         panel[0] = new UsersListPanel(admin, realm);
         frame.getContentPane().add(panel[0]);
         frame.pack();
         frame.setVisible(true);
      });
      Gui.click(Gui.button(panel[0], "Import..."));
      ImportUserAccountsDialog d = (ImportUserAccountsDialog) Gui.dialog("Import User Accounts");
      // OK with an empty server field must first be refused with an error message.
      Gui.click(d.btnOK);
      assertEquals("Must supply either a server name or an IP address", Gui.answer("Error", "OK"));

      Gui.onEdt(() -> d.tfServerName.setText(HOST));
      Gui.click(d.btnOK);
      // Naming the second server opens a logon dialog for it; the copied store accepts the
      // administrator's credentials.
      JDialog logon = Gui.dialog("Log on to " + HOST);
      Gui.onEdt(() -> {
         Gui.all(logon, JTextField.class).get(0).setText("administrator");
         Gui.all(logon, JPasswordField.class).get(0).setText("administrator");
      });
      Gui.click(Gui.button(logon, "OK"));
      // The import dialog closes once the import has run.
      Gui.closed(d);

      // The user arrives with its description, and the group missing here is created with the user
      // as a member.
      assertEquals("Keeper", sai.getUser(admin, "kim").desc());
      LocalUserGroup staff = sai.getGroup(admin, Scratch.realm("Staff"));
      assertTrue(staff.isMember(Scratch.realm("kim")));
      // An empty task on the event thread lets pending table updates run before the second row is
      // read.
      Gui.onEdt(() -> {});
      assertEquals("kim", Gui.all(panel[0], javax.swing.JTable.class).get(0).getValueAt(1, 0));
      Gui.onEdt(() -> frame.dispose());
   }
}
