/*
 * Drives the users list panel through its Swing interface against a running test security server,
 * and checks each result both in the panel's table and through the administration interface. Setup
 * in server starts the server, logs in as administrator and adds a Users group. Each test then
 * calls show with some session token to build the panel on the event thread, and close disposes
 * that frame afterwards. The helpers find the table, select a row by the name in its first column,
 * move a group between the dialog's two lists, and read a user's groups back from the server.
 * Dialogs and message boxes are found by their titles through Gui.
 */
package com.hp.cssi.security.gui;

import static org.junit.Assert.*;

import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.LocalUserGroup;
import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.server.SecurityAdministrationInterface;
import com.hp.cssi.security.server.TestServer;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UsersPanelTest
{
   String realm;
   SessionToken admin;
   SecurityAdministrationInterface sai;
   JFrame frame;
   UsersListPanel panel;
   /**
    * Group names as Scratch.realm forms them; tests compare them with the names that the server
    * and the table report.
    */
   String admins, users;

   @Before
   public void server() throws Exception
   {
      realm = TestServer.start();
      admin = SecurityClient.login(realm, "administrator", "administrator");
      sai = SecurityClient.getAdministrationInterface(realm, admin);
      admins = Scratch.realm("Administrators");
      users = Scratch.realm("Users");
      // The fresh store lists only the Administrators group (ServerTest checks this), so a second
      // group is added here for the tests to move users into.
      sai.updateGroup(admin, new LocalUserGroup(users, "Local users"));
   }

   @After
   public void close() throws Exception
   {
      // frame is set only by show, so every test must call show before it ends, or this lambda
      // fails on a null frame.
      Gui.onEdt(() -> frame.dispose());
   }

   void show(SessionToken st) throws Exception
   {
      // The panel and frame are built on the event dispatch thread, as Swing requires, and show
      // returns only after this block runs.
      Gui.onEdt(() -> {
         panel = new UsersListPanel(st, realm);
         frame = new JFrame();
         frame.getContentPane().add(panel);
         frame.pack();
         frame.setVisible(true);
      });
   }

   JTable table()
   {
      // Takes the first JTable found inside the panel as the users table.
      return Gui.all(panel, JTable.class).get(0);
   }

   /** Selects the user's row; returns the row's cells, or null when it is not listed. */
   String[] select(String name) throws Exception
   {
      JTable t = table();
      // Rows are matched by exact equality on column 0; the returned cells are name, groups text
      // (column 1) and description (column 2), as the asserts below read them.
      for (int r = 0; r < t.getRowCount(); r++)
         if (name.equals(t.getValueAt(r, 0)))
         {
            // r changes in the loop, so it is copied to an effectively final local for the lambda.
            final int row = r;
            Gui.onEdt(() -> t.setRowSelectionInterval(row, row));
            return new String[] { name, (String) t.getValueAt(r, 1), (String) t.getValueAt(r, 2) };
         }
      return null;
   }

   /** Selects the value in the list and presses the arrow button. */
   static void move(JList list, String value, String arrow, java.awt.Container d) throws Exception
   {
      // The false argument asks the list not to scroll to the value.
      Gui.onEdt(() -> list.setSelectedValue(value, false));
      Gui.click(Gui.button(d, arrow));
      // An empty event-thread job lets the work queued by the click finish before the caller goes
      // on to read state.
      Gui.onEdt(() -> {});
   }

   HashSet groupsOf(String name) throws Exception
   {
      // A set makes the comparison independent of the order in which the server returns the
      // groups.
      return new HashSet(Arrays.asList(sai.getUserGroups(admin, name)));
   }

   @Test
   public void newUserWithTwoGroupsIsListed() throws Exception
   {
      show(admin);
      Gui.click(Gui.button(panel, "New..."));
      UserPropertiesDialog d = (UserPropertiesDialog) Gui.dialog("New User");
      Gui.click(d.btnOK);
      // Gui.answer presses the named button on the titled message box and returns its text; here
      // it confirms that an empty name is refused before anything is saved.
      assertEquals("Please enter a user name", Gui.answer("Account Error", "OK"));
      Gui.onEdt(() -> {
         d.tfUserName.setText("ivy");
         d.tfPassword.setText("pw");
         d.tfConfirmPassword.setText("pw");
         d.tfDescription.setText("Intern");
      });
      // List 0 holds the groups the user is not in, and the right arrow moves the selection into
      // the member list.
      JList outside = Gui.all(d, JList.class).get(0);
      move(outside, admins, "right arrow", d);
      move(outside, users, "right arrow", d);
      Gui.click(d.btnOK);
      Gui.closed(d);

      assertTrue(d.accountChanged());
      assertEquals(new HashSet(Arrays.asList(admins, users)), groupsOf("ivy"));
      String[] row = select("ivy");
      assertEquals("Intern", row[2]);
      // row[1] is the failure message, so a failing run shows the actual groups text; contains
      // keeps the check independent of order.
      assertTrue(row[1], row[1].contains("Administrators") && row[1].contains("Users"));
   }

   @Test
   public void propertiesEditDescriptionAndGroupsButRefuseDifferentPasswords() throws Exception
   {
      sai.addUser(admin, new LocalUserAccount(Scratch.realm("ivy"), "pw", "Intern"));
      // ivy starts as a member of Administrators only, so the edits below can be checked against
      // that state.
      sai.updateUser(admin, sai.getUser(admin, "ivy"), new String[] { admins });
      show(admin);
      select("ivy");
      Gui.click(Gui.button(panel, "Properties"));
      UserPropertiesDialog d = (UserPropertiesDialog) Gui.dialog(Scratch.realm("ivy") + " Properties");
      assertFalse(d.tfUserName.isEditable());
      Gui.onEdt(() -> d.tfConfirmPassword.setText("other"));
      Gui.click(d.btnOK);
      assertEquals("The passwords do not match", Gui.answer("Account Error", "OK"));
      // The refused OK must leave the server untouched, so the old description still stands.
      assertEquals("Intern", sai.getUser(admin, "ivy").desc());

      Gui.onEdt(() -> {
         d.tfConfirmPassword.setText("pw");
         d.tfDescription.setText("Engineer");
      });
      // List 1 holds the current groups; the left arrow takes Administrators out, then Users is
      // added from list 0, so only Users should remain.
      move(Gui.all(d, JList.class).get(1), admins, "left arrow", d);
      move(Gui.all(d, JList.class).get(0), users, "right arrow", d);
      Gui.click(d.btnOK);
      Gui.closed(d);

      assertEquals("Engineer", sai.getUser(admin, "ivy").desc());
      assertEquals(new HashSet(Arrays.asList(users)), groupsOf("ivy"));
      assertEquals("Engineer", select("ivy")[2]);
   }

   @Test
   public void deleteAsksAndSparesTheAdministrator() throws Exception
   {
      sai.addUser(admin, "ivy", "pw", "");
      show(admin);
      select("administrator");
      Gui.click(Gui.button(panel, "Delete"));
      // The administrator account is refused before any confirmation is asked.
      assertEquals("You may not delete the administrator account", Gui.answer("Delete Error", "OK"));
      select("ivy");
      Gui.click(Gui.button(panel, "Delete"));
      assertEquals("Are you sure you wish to delete this user?", Gui.answer("Confirm delete user", "Yes"));
      // The server is checked first; the empty event-thread job then lets the panel refresh before
      // its table is read.
      assertEquals(Arrays.asList(Scratch.realm("administrator")), Arrays.asList(sai.getUsers(admin)));
      Gui.onEdt(() -> {});
      assertNull(select("ivy"));
      assertNotNull(select("administrator"));
   }

   @Test
   public void plainUserSeesAccessDeniedAndDisabledButtons() throws Exception
   {
      sai.addUser(admin, "joe", "pw", "");
      show(SecurityClient.login(realm, "joe", "pw"));
      // For a user who may not list accounts, the table shows a single "Access denied" cell in
      // place of users.
      assertEquals("Access denied", table().getValueAt(0, 0));
      String[] buttons = { "New...", "Delete", "Properties", "Import..." };
      for (int i = 0; i < buttons.length; i++)
         assertFalse(buttons[i], Gui.button(panel, buttons[i]).isEnabled());
   }
}
