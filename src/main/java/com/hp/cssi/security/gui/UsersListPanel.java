/*
 * Shows the user accounts of one realm in a read-only table and offers Import, New, Delete and
 * Properties actions on them. The constructor stores the session token and realm, then builds a
 * UsersTableModel. That model reads every user through the administration interface, which getSAI
 * fetches once and caches. If the load fails, the model shows a single "Access denied" row and
 * clears its userHasPriviledge flag, and that flag disables the four action buttons. Each action
 * that may change accounts ends in updateUsersTable, which builds a fresh model and reapplies the
 * flag. Names appear without their "@realm" suffix, and addRealm puts it back before each server
 * call.
 */
package com.hp.cssi.security.gui;

import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.ClientLoginDeniedException;
import com.hp.cssi.security.client.SecurityClient;
import com.hp.cssi.security.server.SecurityAdministrationInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class UsersListPanel extends HelpEnabledPanel
{
	// Instance variables
	private SessionToken sessionToken = null;
	private String realm = null;
	private JPanel btnPanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private JLabel labelUsers = new JLabel();
	private JTable usersTable = null;
	private JScrollPane usersScrollPane = new JScrollPane();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JButton btnDelete = new JButton();
	private JButton btnProperties = new JButton();
	private JButton btnHELP = new JButton();
	private JButton btnNew = new JButton();
	private JButton btnImport = new JButton();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private Component buttonSpacer;
	/**
	 * Null until getSAI first succeeds, then reused by every model and action of this panel.
	 */
	private SecurityAdministrationInterface sai = null;
	
    
	/**
	 * These help map ids, empty by default, are handed to the dialogs only when a button is
	 * clicked, so setters called any time before that click take effect.
	 */
	protected  String  propertiesMapID    	          = "";
	protected  String  propertiesGeneralTabMapID      = "";
	protected  String  propertiesMemberTabMapID       = "";
	protected  String  importMapID                    = "";
	protected  String  newUserMapID                   = "";
	protected  String  newUserGeneralTabMapID         = "";
	protected  String  newUserMemberTabMapID          = "";
    
    //Construct the panel
	public UsersListPanel(SessionToken sessionToken, String realm)
	{
		// Both fields must be set before jbInit, since building the table model calls getSAI,
		// which reads them.
		this.sessionToken = sessionToken;
		this.realm = realm;
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			// A failure here is only printed, leaving the panel partly built.
			ex.printStackTrace();
		}
	}
	//Component initialization
	void jbInit() throws Exception
	{
		buttonSpacer = Box.createHorizontalStrut(8);
		setLayout(new BorderLayout());
		topPanel.setLayout(gridBagLayout1);
		labelUsers.setFont(new Font("Dialog", Font.BOLD, 11));
		labelUsers.setText("Users");
		// Creating the table already contacts the server; the model's privilege flag then decides
		// whether the action buttons start enabled.
		usersTable = buildTable();
		usersScrollPane.getViewport().add(usersTable,null);
		UsersTableModel model = (UsersTableModel)usersTable.getModel();
		setButtons(model.userHasPriviledge);
		topPanel.add(labelUsers, new GridBagConstraints(0, 0, 1, 1, 0.0,
		 	0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 5,
		 	10), 34, 0));
		topPanel.add(usersScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0,
		 	1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10,10), 0, 0));
		add(topPanel, BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);
		this.setPreferredSize(new Dimension(490, 300));
	}
	private JTable buildTable() throws ClientLoginDeniedException
	{
		// custom table models are used to control customization of the table appearance
		UsersTableModel model = new UsersTableModel(this);
		JTable table = new JTable(model);
		// Single selection keeps Delete and Properties acting on exactly one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return table;
	}
	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(String path, String description) 
	{
			URL imgURL = UsersListPanel.class.getResource(path);
			if (imgURL != null) 
            {
				return new ImageIcon(imgURL, description);
			} else {
				System.err.println("Couldn't find file: " + path);
				return null;
			}
	}
	/**
	 * The button panel is a one-row grid: Help in column 0, then a strut in column 1 whose weightx
	 * 1.0 absorbs spare width. Import, New, Delete and Properties follow in columns 2 to 5 and are
	 * pushed to the right edge.
	 */
	protected void setButtons(boolean userHasPriviledge) 
    {
        btnHELP.setMaximumSize(new Dimension(22, 24));
        btnHELP.setMinimumSize(new Dimension(22, 24));
        btnHELP.setPreferredSize(new Dimension(22, 24));
        btnHELP.setFocusPainted(false);
        btnPanel.add(btnHELP, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));

        // icon
        ImageIcon img = createImageIcon("Help.gif", "help icon");
        // createImageIcon returns null when Help.gif is not found next to this class, which leaves
        // the button without an icon.
        btnHELP.setIcon(img);

        // mnemonic and action listener
        btnHELP.setMnemonic('H');
        btnHELP.addActionListener(getHelpActionListener());
        btnHELP.setVisible(true);
        
        btnDelete.setSelected(false);
        btnDelete.setText("Delete");
        btnDelete.setMnemonic('D');
        btnDelete.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				   btnDelete_actionPerformed(e);
				}
		});
		btnProperties.setOpaque(true);
		btnProperties.setPreferredSize(new Dimension(77, 25));
		btnProperties.setText("Properties");
		btnProperties.setMnemonic('T');
		btnProperties.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    btnProperties_actionPerformed(e);
				}
			});
		btnNew.setOpaque(true);
		btnNew.setPreferredSize(new Dimension(77, 25));
		btnNew.setText("New...");
		btnNew.setMnemonic('N');
		btnNew.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				   btnNew_actionPerformed(e);
				}
			});
		btnImport.setOpaque(true);
		btnImport.setPreferredSize(new Dimension(77, 25));
		btnImport.setText("Import...");
		btnImport.setMnemonic('M');
		btnImport.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    btnImport_actionPerformed(e);
				}
			});
		btnPanel.setLayout(gridBagLayout2);
		btnPanel.setMinimumSize(new Dimension(100, 30));
		btnPanel.setPreferredSize(new Dimension(440, 30));
		btnPanel.setMaximumSize(new Dimension(32767, 30));
		btnPanel.add(btnProperties, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10,
				10), 0, 0));
		add(btnPanel, BorderLayout.SOUTH);
		btnPanel.add(btnDelete, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5),
				0, 0));
		btnPanel.add(btnNew, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		btnPanel.add(btnImport, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5),
				0, 0));
		btnPanel.add(buttonSpacer, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5,
				10, 5), 0, 0));
		this.add(topPanel, BorderLayout.CENTER);

		// If user does not have administrative privilege for this realm, disable all of the buttons
		if (userHasPriviledge == false)
		{
			btnDelete.setEnabled(false);
			btnImport.setEnabled(false);
			btnNew.setEnabled(false);
			btnProperties.setEnabled(false);
		}
	}
	protected SecurityAdministrationInterface getSAI() throws ClientLoginDeniedException, com.hp.cssi.security.SecurityException
	{
		// A failed lookup throws and leaves sai null, so the next call tries again.
		if (sai == null)
		{
			sai = SecurityClient.getAdministrationInterface(realm, sessionToken);
		}
		return sai;
	}
	protected void updateUsersTable()
	{
		// Reloads every user from the server. The actions are enabled only when the users could
		// be read, as in jbInit.
		UsersTableModel model = new UsersTableModel(this);
		// The new model has already fetched all rows in its constructor, so the table shows fresh
		// data as soon as the model is set.
		usersTable.setModel(model);
		model.fireTableDataChanged();
		btnDelete.setEnabled(model.userHasPriviledge);
		btnImport.setEnabled(model.userHasPriviledge);
		btnNew.setEnabled(model.userHasPriviledge);
		btnProperties.setEnabled(model.userHasPriviledge);
	}
	//Delete button pressed
	protected void btnDelete_actionPerformed(ActionEvent e)
	{
		// If there is no username or group selected, then return
		if (usersTable.getSelectedRowCount() == 0) return;
		int row = usersTable.getSelectedRow();
		// Column 0 holds the name without realm. The check ignores case, so "Administrator" or
		// "ADMINISTRATOR" is refused before any confirmation is asked.
		String acctName = (String) usersTable.getValueAt(row, 0);
		if (acctName.compareToIgnoreCase("administrator") == 0)
		{
			JOptionPane.showMessageDialog(this, "You may not delete the administrator account", "Delete Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int res = JOptionPane.showConfirmDialog(this, "Are you sure you wish to delete this user?", "Confirm delete user", JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the confirmation box, cancels the delete.
		if(res != JOptionPane.YES_OPTION) return;
		try
		{
			// The realm suffix is restored because the list was read from the server as full names
			// such as "jdoe@SALES". Any failure shows a generic server error and skips the reload.
			getSAI().deleteUser(sessionToken, addRealm(acctName));
			updateUsersTable();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Error accessing security server", "Server Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	//Edit data about selected user
	protected void btnProperties_actionPerformed(ActionEvent e)
	{
		int row = usersTable.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected.
		if(row > -1)
		{
			String name = (String) usersTable.getModel().getValueAt(row, 0);
			UserPropertiesDialog dlg = null;
			try
			{
				// Any exception from building the dialog is reported and ends the action without
				// showing it.
				dlg = new UserPropertiesDialog(null, sessionToken, realm, addRealm(name));
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(this,"Unable to retreive properties for " + name, "Server Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
            dlg.setHelpDocBase( getHelpDocBase() );
            dlg.setHelpFile( getHelpFile() );
			dlg.setGeneralTabMapId( getPropertiesGeneralTabMapId() );
			dlg.setMemberTabMapId( getPropertiesMemberTabMapId() );
			dlg.setHasHelp(hasHelp());
			dlg.show();
			// The table is reloaded only for button codes 1 and 0 reported by the dialog; other
			// codes leave the rows as they were.
			if(dlg.getButtonPressed() == 1 || dlg.getButtonPressed() == 0)
			{
				updateUsersTable();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Please select an item to view its properties.", "View Properties", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	//Add a user to the security system
	protected void btnNew_actionPerformed(ActionEvent e)
	{
		UserPropertiesDialog dlg = null;
		try
		{
			dlg = new UserPropertiesDialog(null, sessionToken, realm, null);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Unable to communicate with server", "Server Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
        dlg.setHelpDocBase( getHelpDocBase() ); 
        dlg.setHelpFile( getHelpFile() ); 
		dlg.setMemberTabMapId( getNewUserMemberTabMapId() ); 
		dlg.setGeneralTabMapId( getNewUserGeneralTabMapId() ); 
		dlg.setHasHelp(hasHelp());
		dlg.show();
		// Reloads only when the dialog reports a changed account.
		if (dlg.accountChanged()) updateUsersTable();
	}
	//Import a batch of user accounts
	void btnImport_actionPerformed(ActionEvent e)
	{
		ImportUserAccountsDialog dlg = new ImportUserAccountsDialog(sessionToken, realm);
        dlg.setHelpDocBase(getHelpDocBase());
        dlg.setHelpFile(getHelpFile());
        dlg.setHelpMapId(getImportMapId());
		dlg.setHasHelp(hasHelp());
		dlg.show();
		// Only button code 1 triggers a reload.
		if(dlg.getButtonPressed() == 1) updateUsersTable();
	}
	private String stripRealm(String fullName)
	{
		// StringTokenizer skips leading delimiters, so "jdoe@SALES" gives "jdoe" and "@SALES"
		// gives "SALES". A name with no "@" comes back whole, and an empty string makes nextToken
		// throw NoSuchElementException.
		StringTokenizer t = new StringTokenizer(fullName, "@");
		return t.nextToken();
	}
	
	private String addRealm(String name)
	{
		// Example: name "jdoe" in realm "SALES" gives "jdoe@SALES", the form passed to the server
		// calls here.
		return name + "@" + realm;
	}

	
	public void setImportMapId( String id )
	{
        importMapID = id;
	}
	
	public String getImportMapId()
	{
	    return importMapID;
	}
	
	public void setNewUserGeneralTabMapId( String id )
	{
	    newUserGeneralTabMapID = id;
	}
	
	public String getNewUserGeneralTabMapId()
	{
	    return newUserGeneralTabMapID;
	}
	
	public void setNewUserMemberTabMapId( String id )
	{
	    newUserMemberTabMapID = id;
	}
	
	public String getNewUserMemberTabMapId()
	{
	    return newUserMemberTabMapID;
	}
	
	public void setPropertiesGeneralTabMapId( String id )
	{
	    propertiesGeneralTabMapID = id;
	}
	
	public String getPropertiesGeneralTabMapId()
	{
	    return propertiesGeneralTabMapID;
	}
	
	public void setPropertiesMemberTabMapId( String id )
	{
	    propertiesMemberTabMapID = id;
	}
	
	public String getPropertiesMemberTabMapId()
	{
	    return propertiesMemberTabMapID;
	}
 	
 	
	
	/**
	 * A snapshot of a realm's users, built once in the constructor; the panel replaces the whole
	 * model rather than updating it.
	 */
	static class UsersTableModel extends AbstractTableModel
	{
		String[] columnNames;
		Object[][] data;
		boolean userHasPriviledge;
		private final UsersListPanel panel;

		public UsersTableModel(UsersListPanel panel)
		{
			this.panel = panel;
			columnNames = null;
			data = null;
			userHasPriviledge = true;
			try
			{
				columnNames = new String[]
						{
							"Name",
							"Group Membership",
							"Description"
						};
				// Each user costs two more server calls, getUser and getUserGroups, so load time
				// grows with the number of users.
				SecurityAdministrationInterface sai = panel.getSAI();
				String userNames[] = sai.getUsers(panel.sessionToken);
				// If the server returns no users, data has zero rows and the privilege flag stays
				// true.
				data = new Object[userNames.length][3];
				for (int i = 0; i < userNames.length; i++)
				{
					data[i][0] = panel.stripRealm(userNames[i]);
					LocalUserAccount acct = sai.getUser(panel.sessionToken, userNames[i]);
                    String groups[] = sai.getUserGroups(panel.sessionToken, userNames[i]);
					// Groups are joined with ", " after stripping their realms: ["admins@SALES",
					// "ops@SALES"] becomes "admins, ops", and no groups gives an empty string.
					String groupList = "";
					for (int g=0; g<groups.length; g++)
					{
					    groupList += panel.stripRealm(groups[g]);
					    if (g < groups.length - 1) groupList += ", ";
					}
					data[i][1] = groupList;
					data[i][2] =  acct.desc();
					userHasPriviledge = true;
				}
			}
			catch(Exception ex)
			{
				// if the users can't be read (e.g. no privilege for this realm), show a single "Access denied" row
				columnNames = new String[] {"Security Error"};
				// An exception even after some rows were filled replaces them all, so the table
				// never shows a partial list.
				data = new Object[1][1];
				data[0][0] = "Access denied";
				userHasPriviledge = false;
			}
		}
		public boolean userHasPriviledge()
		{
			return userHasPriviledge;
		}
		public int getColumnCount()
		{
			return columnNames.length;
		}
		public int getRowCount()
		{
			return data.length;
		}
		public String getColumnName(int col)
		{
			return columnNames[col];
		}
		public Object getValueAt(int row, int col)
		{
			return data[row][col];
		}
		/**
		 * The column's class is taken from the cell in row 0, which JTable uses to choose a
		 * renderer.
		 */
		public Class getColumnClass(int c)
		{
			return getValueAt(0, c).getClass();
		}
		/**
		 * Every cell is read-only, so changes go through the Properties and New dialogs.
		 */
		public boolean isCellEditable(int row, int col)
		{
			//Note that the data/cell address is constant,
			//no matter where the cell appears onscreen.
			return false;
		}
	}
}
