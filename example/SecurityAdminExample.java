/*
 * Lets the user pick a realm, offering only the local host name in upper case, then logs on to
 * that realm's security server with a prompted account and password. With the returned session
 * token it opens a window with Users and Groups tabs. Cancelling the realm dialog exits with
 * status 0. A failed or cancelled logon shows the exception message and exits with status 1.
 */
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.gui.GroupsListPanel;
import com.hp.cssi.security.gui.SelectRealmDialog;
import com.hp.cssi.security.gui.UsersListPanel;

import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * The host program's part: choose a realm, log on to its security server, and show the
 * users and groups panels for it.
 */
public class SecurityAdminExample
{
    public static void main(String[] args) throws Exception
    {
        SelectRealmDialog realmDialog = new SelectRealmDialog();
        realmDialog.setRealmList(new String[] { InetAddress.getLocalHost().getHostName().toUpperCase() });
        realmDialog.pack();
        realmDialog.showDialog();
        // Any button other than OK, including closing the dialog, ends the program before any
        // server is contacted.
        if (realmDialog.getButtonPressed() != SelectRealmDialog.OK_BUTTON)
            System.exit(0);
        String realm = realmDialog.getRealm();

        SessionToken st = null;
        try
        {
            st = SecurityClient.login(realm);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Logon", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Users", new UsersListPanel(st, realm));
        tabs.addTab("Groups", new GroupsListPanel(st, realm));
        JFrame frame = new JFrame("Security administration: " + realm);
        // Closing the main window ends the whole program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(tabs);
        frame.pack();
        frame.setVisible(true);
    }
}
