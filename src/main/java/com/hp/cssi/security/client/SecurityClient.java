package com.hp.cssi.security.client;

import com.hp.cssi.security.SecurityException;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.server.SecureProtocol;
import com.hp.cssi.security.server.SecurityAdministrationInterface;
import com.hp.cssi.security.server.SecurityServerInterface;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Client side of the security server.  A realm is the host name of its
 * security server, found through the RMI registry on that host.
 */
public class SecurityClient
{
   /**
    * Look up the security service of the given realm.
    */
   public static SecurityServerInterface getServer(String realm) throws ClientLoginDeniedException
   {
      try
      {
         return (SecurityServerInterface) LocateRegistry.getRegistry(realm, SecureProtocol.RMI_REG_PORT)
            .lookup(SecureProtocol.SECURITY_SERVICE_NAME);
      }
      catch (RemoteException ex)
      {
         throw new ClientLoginDeniedException("Cannot reach the security server of " + realm + ": " + ex);
      }
      catch (NotBoundException ex)
      {
         throw new ClientLoginDeniedException("No security service at " + realm);
      }
   }

   /**
    * Get the administration interface of the given realm for a session.
    */
   public static SecurityAdministrationInterface getAdministrationInterface(String realm, SessionToken st)
      throws ClientLoginDeniedException, SecurityException
   {
      try
      {
         return getServer(realm).getAdminInterface(st);
      }
      catch (RemoteException ex)
      {
         throw new ClientLoginDeniedException("Cannot reach the security server of " + realm + ": " + ex);
      }
   }

   /**
    * Log on to the security server of the given realm.
    */
   public static SessionToken login(String realm, String account, String password) throws ClientLoginDeniedException
   {
      try
      {
         return getServer(realm).login(account, password);
      }
      catch (RemoteException ex)
      {
         throw new ClientLoginDeniedException("Cannot reach the security server of " + realm + ": " + ex);
      }
   }

   /**
    * Ask for an account and password, then log on to the security server of the given realm.
    */
   public static SessionToken login(String realm) throws ClientLoginDeniedException
   {
      final JTextField tfAccount = new JTextField(15);
      JPasswordField tfPassword = new JPasswordField(15);
      JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
      panel.add(new JLabel("Account:"));
      panel.add(tfAccount);
      panel.add(new JLabel("Password:"));
      panel.add(tfPassword);

      JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
      JDialog dialog = pane.createDialog(null, "Log on to " + realm);
      // start typing in the account field
      dialog.addWindowFocusListener(new WindowAdapter()
      {
         public void windowGainedFocus(WindowEvent e)
         {
            tfAccount.requestFocusInWindow();
            e.getWindow().removeWindowFocusListener(this);
         }
      });
      dialog.setVisible(true);
      dialog.dispose();
      if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()))
         throw new ClientLoginDeniedException("Logon to " + realm + " cancelled");

      return login(realm, tfAccount.getText(), new String(tfPassword.getPassword()));
   }
}
