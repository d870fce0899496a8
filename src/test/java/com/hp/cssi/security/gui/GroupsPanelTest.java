/*
 * Drives the groups list panel against a running test server to check that the group properties
 * dialog moves members but will not drop the administrator from the administrators group. Results
 * are read back through the administration interface. Swing work runs on the event thread through
 * Gui.onEdt. Buttons that open modal dialogs are pressed with Gui.click, so the test thread can go
 * on to find the dialog.
 */
package com.hp.cssi.security.gui;

import static org.junit.Assert.*;

import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.server.SecurityAdministrationInterface;
import com.hp.cssi.security.server.TestServer;

import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

public class GroupsPanelTest
{
   @Test
   public void propertiesMoveMembersButKeepTheAdministrator() throws Exception
   {
      String realm = TestServer.start();
      SessionToken admin = SecurityClient.login(realm, "administrator", "administrator");
      SecurityAdministrationInterface sai = SecurityClient.getAdministrationInterface(realm, admin);
      sai.addUser(admin, "ivy", "pw", "");
      String admins = Scratch.realm("Administrators");
      // A one-element array lets the lambda on the event thread hand the panel back to the test
      // thread.
      GroupsListPanel[] panel = new GroupsListPanel[1];
      JFrame frame = new JFrame();
      Gui.onEdt(() -> {
         panel[0] = new GroupsListPanel(admin, realm);
         frame.getContentPane().add(panel[0]);
         frame.pack();
         frame.setVisible(true);
      });
      JTable table = Gui.all(panel[0], JTable.class).get(0);
      // The administrators group is expected in the first row, which is then selected before its
      // properties are opened.
      assertEquals(admins, table.getValueAt(0, 0));
      Gui.onEdt(() -> table.setRowSelectionInterval(0, 0));
      Gui.click(Gui.button(panel[0], "Properties"));
      JDialog d = Gui.dialog(admins + " Properties");
      // The first list holds accounts outside the group and the second holds its members.
      JList outside = Gui.all(d, JList.class).get(0), members = Gui.all(d, JList.class).get(1);

      UsersPanelTest.move(members, Scratch.realm("administrator"), "left arrow", d);
      Gui.click(Gui.button(d, "OK"));
      // Moving the administrator out and pressing OK brings up this error, and the group's members
      // stay unchanged.
      assertEquals("You may not remove the administrator from the administrators group", Gui.answer("Account Error", "OK"));
      assertEquals(Arrays.asList(Scratch.realm("administrator")), Arrays.asList(sai.getGroup(admin, admins).getMembers()));

      // The administrator is moved back before OK; otherwise the same error would block the save.
      UsersPanelTest.move(outside, Scratch.realm("administrator"), "right arrow", d);
      UsersPanelTest.move(outside, Scratch.realm("ivy"), "right arrow", d);
      Gui.click(Gui.button(d, "OK"));
      // Waiting for the dialog to close lets the update finish before the group is read back.
      Gui.closed(d);
      assertTrue(sai.getGroup(admin, admins).isMember(Scratch.realm("ivy")));
      assertTrue(sai.getGroup(admin, admins).isMember(Scratch.realm("administrator")));
      Gui.onEdt(() -> frame.dispose());
   }
}
