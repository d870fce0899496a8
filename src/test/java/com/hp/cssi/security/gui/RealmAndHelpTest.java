/*
 * Checks the realm selection dialog and the help buttons of the users and groups panels. After
 * every test, all windows are disposed on the event thread. This keeps dialogs left open by a
 * failed test out of later searches by title.
 */
package com.hp.cssi.security.gui;

import static org.junit.Assert.*;

import com.hp.cssi.security.Scratch;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.server.TestServer;

import java.awt.Window;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class RealmAndHelpTest
{
   @After
   public void closeWindows() throws Exception
   {
      Gui.onEdt(() -> {
         Window[] windows = Window.getWindows();
         for (int i = 0; i < windows.length; i++)
            windows[i].dispose();
      });
   }

   @Test
   public void realmChoiceRefusesAnEmptyRealm() throws Exception
   {
      SelectRealmDialog[] d = new SelectRealmDialog[1];
      Gui.onEdt(() -> {
         d[0] = new SelectRealmDialog();
         d[0].setRealmList(new String[] { "ALPHA" });
         d[0].setSize(400, 160);
      });
      // showDialog is posted rather than run with invokeAndWait, so the test thread stays free to
      // find and drive the dialog while it shows.
      java.awt.EventQueue.invokeLater(() -> d[0].showDialog());
      JDialog shown = Gui.dialog("Realm Login");
      Gui.click(Gui.button(shown, "Help"));
      // The realm dialog's Help button answers with this message instead of opening help.
      assertEquals("Help is not currently available.", Gui.answer("Help", "OK"));
      JComboBox combo = Gui.all(shown, JComboBox.class).get(0);
      // An empty realm must be refused with an error while the dialog stays open.
      Gui.onEdt(() -> combo.setSelectedItem(""));
      Gui.click(Gui.button(shown, "OK"));
      assertEquals("Realm field may not be empty", Gui.answer("Data Error", "OK"));
      Gui.onEdt(() -> combo.setSelectedItem("ALPHA"));
      Gui.click(Gui.button(shown, "OK"));
      Gui.closed(shown);
      // After a valid realm and OK, the dialog reports which button was pressed and the chosen
      // realm.
      assertEquals(SelectRealmDialog.OK_BUTTON, d[0].getButtonPressed());
      assertEquals("ALPHA", d[0].getRealm());
   }

   @Test
   public void helpOpensAtTheIdOfThePanelAndOfTheTabShowing() throws Exception
   {
      String realm = TestServer.start();
      SessionToken admin = SecurityClient.login(realm, "administrator", "administrator");
      // Help pages load from the help folder on the test class path, with test.hs as the help set.
      URL base = RealmAndHelpTest.class.getResource("/help/");
      UsersListPanel[] users = new UsersListPanel[1];
      GroupsListPanel[] groups = new GroupsListPanel[1];
      Gui.onEdt(() -> {
         users[0] = new UsersListPanel(admin, realm);
         groups[0] = new GroupsListPanel(admin, realm);
         JFrame frame = new JFrame();
         frame.getContentPane().setLayout(new java.awt.GridLayout(1, 2));
         frame.getContentPane().add(users[0]);
         frame.getContentPane().add(groups[0]);
         frame.pack();
         frame.setVisible(true);
         // The users panel gets a single map ID, while the groups panel gets one for each tab of
         // its properties dialog.
         users[0].setHelpDocBase(base);
         users[0].setHelpFile("test.hs");
         users[0].setHelpMapId("users");
         groups[0].setHelpDocBase(base);
         groups[0].setHelpFile("test.hs");
         groups[0].setPropertiesGeneralTabMapId("group.general");
         groups[0].setPropertiesMemberTabMapId("group.members");
      });
      // The help button is found by its icon description; the empty event-thread task lets the
      // click run before the broker's current ID is read.
      Gui.click(Gui.button(users[0], "help icon"));
      Gui.onEdt(() -> {});
      assertEquals("users", users[0].helpBroker.getCurrentID().id);

      JTable table = Gui.all(groups[0], JTable.class).get(0);
      Gui.onEdt(() -> table.setRowSelectionInterval(0, 0));
      Gui.click(Gui.button(groups[0], "Properties"));
      GroupPropertiesDialog d = (GroupPropertiesDialog) Gui.dialog(Scratch.realm("Administrators") + " Properties");
      // With the second tab showing, help must open at the member tab's ID; switching back to the
      // first tab gives the general tab's ID.
      Gui.onEdt(() -> d.jTabbedPane1.setSelectedIndex(1));
      Gui.click(Gui.button(d, "help icon"));
      Gui.onEdt(() -> {});
      assertEquals("group.members", d.helpBroker.getCurrentID().id);
      Gui.onEdt(() -> d.jTabbedPane1.setSelectedIndex(0));
      Gui.click(Gui.button(d, "help icon"));
      Gui.onEdt(() -> {});
      assertEquals("group.general", d.helpBroker.getCurrentID().id);
   }
}
