/*
 * A modal dialog that edits one account of a realm, or creates one when the account is null. Its
 * General tab holds the name, the password entered twice and a description; its Members tab moves
 * group names between a non-member list and a member list. Construction first builds the widgets
 * and then loads data through the realm's administration interface, which getSAI fetches once and
 * reuses. Any text edit or list move enables Apply. OK and Apply both run applyChanges, which
 * validates the form, adds the account if it is new and then updates it with the member groups;
 * only OK closes the dialog, and only on success.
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
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Properties of one user account of a realm, or of a new one when the account is null: name,
 * password, description and group membership.
 */
public class UserPropertiesDialog extends HelpEnabledDialog implements DialogStatus {
	/**
	 * Passed with every server call and used to obtain the administration interface.
	 */
	protected SessionToken sessionToken = null;
	protected String realm = null;
	protected JPanel outerPanel = new JPanel();
	protected JPanel btnPanel = new JPanel();
	protected JButton btnOK = new JButton();
	protected JButton btnCANCEL = new JButton();
	protected JButton btnHELP = new JButton();
	protected JButton btnAPPLY = new JButton();
	protected JTabbedPane jTabbedPane1 = new JTabbedPane();
	protected JTextField tfUserName = new JTextField();
	protected JPasswordField tfPassword = new JPasswordField();
	protected JPasswordField tfConfirmPassword = new JPasswordField();
	protected JTextField tfDescription = new JTextField();
	private JList nonMemberList = null;
	private JList memberList = null;
	private DefaultListModel nonMemberListModel = new DefaultListModel();
	private DefaultListModel memberListModel = new DefaultListModel();
	/**
	 * Stays null until the first getSAI call; after that every server call in this dialog goes
	 * through the same object.
	 */
	private SecurityAdministrationInterface sai = null;
	/**
	 * Null means a new account. After a successful add it holds the account's full name, so later
	 * applies update that account instead of adding it again.
	 */
	private String account = null;
	private boolean accountChanged = false;
	/**
	 * Stays -1 until OK sets 1 or Apply sets 0. Cancel never changes it, so a caller sees 0 after
	 * Apply then Cancel.
	 */
	private int buttonPressed = -1;
	/**
	 * Both help map ids start empty until a caller sets them.
	 */
	protected String generalTabMapID = "";
	protected String memberTabMapID = "";

	/**
	 * The title is "New User" or "<account> Properties". The constructor throws if the server
	 * cannot be reached while initialize loads the groups or the account.
	 */
	public UserPropertiesDialog(Frame parent, SessionToken sessionToken, String realm, String account) throws Exception {
		super(parent, (account == null ? "New User" : account + " Properties"), true);
		this.sessionToken = sessionToken;
		this.realm = realm;
		this.account = account;
		// jbInit must come first, because initialize fills the fields and list models that jbInit
		// places in the tabs.
		jbInit();
		initialize();
	}

	public int getButtonPressed() {
		return buttonPressed;
	}

	/**
	 * True once an add or update of this account has reached the server.
	 */
	public boolean accountChanged() {
		return accountChanged;
	}

	/**
	 * Fixes the dialog's preferred content size at 430 by 300, with the buttons below the tabs.
	 */
	protected void jbInit() {
		outerPanel.setLayout(new BorderLayout());
		outerPanel.add(jTabbedPane1, BorderLayout.CENTER);
		addGeneralTab();
		addMembersTab();
		setButtons();
		getContentPane().add(outerPanel, BorderLayout.CENTER);
		outerPanel.setPreferredSize(new Dimension(430, 300));
	}

	/**
	 * Each of the four rows puts a label in column 0 and its field in column 1; only the field
	 * column takes spare width. A single listener is shared by all four fields, and the cast to
	 * JTextField also covers the password fields, since JPasswordField extends it.
	 */
	private void addGeneralTab() {
		JPanel panelGeneral = new JPanel(new GridBagLayout());
		String labels[] = {"User Name:", "Password:", "Confirm Password:", "Description:"};
		JComponent fields[] = {tfUserName, tfPassword, tfConfirmPassword, tfDescription};
		DocumentListener changed = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { formChanged(); }
			public void removeUpdate(DocumentEvent e) { formChanged(); }
			public void changedUpdate(DocumentEvent e) { formChanged(); }
		};
		for(int i = 0; i < labels.length; i++) {
			panelGeneral.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 5, 5), 0, 0));
			panelGeneral.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 20), 0, 0));
			((JTextField) fields[i]).getDocument().addDocumentListener(changed);
		}
		// Only a new account may be named.
		tfUserName.setEditable(account == null);
		jTabbedPane1.addTab("General", panelGeneral);
	}

	/**
	 * The non-member list is in column 0 and the member list in column 2; each spans rows 1 and 2.
	 * The right-arrow button, anchored at the bottom of row 1, moves selected non-members into the
	 * member list. The left-arrow button, anchored at the top of row 2, moves them back.
	 */
	private void addMembersTab() {
		JPanel panelGroup = new JPanel(new GridBagLayout());
		this.memberList = new JList(this.memberListModel);
		this.nonMemberList = new JList(this.nonMemberListModel);
		JButton btnAddMember = new JButton(GroupPropertiesDialog.createImageIcon("RightArrow.gif", "right arrow"));
		btnAddMember.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveSelected(nonMemberList, nonMemberListModel, memberListModel);
			}
		});
		JButton btnRemoveMember = new JButton(GroupPropertiesDialog.createImageIcon("LeftArrow.gif", "left arrow"));
		btnRemoveMember.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveSelected(memberList, memberListModel, nonMemberListModel);
			}
		});
		panelGroup.add(caption("This user is not a member of these groups:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 10), 0, 0));
		panelGroup.add(caption("This user is a member of the following groups:"), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));
		panelGroup.add(new JScrollPane(this.nonMemberList), new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 10), 0, 0));
		panelGroup.add(new JScrollPane(this.memberList), new GridBagConstraints(2, 1, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		panelGroup.add(btnAddMember, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		panelGroup.add(btnRemoveMember, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		jTabbedPane1.addTab("Members", panelGroup);
	}

	/**
	 * Builds a read-only, word-wrapped text area painted with the label background. Its fixed 160
	 * by 34 size keeps a long caption to two wrapped lines instead of widening the column.
	 */
	private static JTextArea caption(String text) {
		JTextArea ta = new JTextArea(text, 2, 0);
		ta.setBackground(UIManager.getColor("Label.background"));
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setPreferredSize(new Dimension(160, 34));
		return ta;
	}

	protected void setButtons() {
		btnHELP.setPreferredSize(new Dimension(22, 24));
		btnHELP.setFocusPainted(false);
		btnHELP.setMnemonic(KeyEvent.VK_H);
		btnHELP.setIcon(GroupPropertiesDialog.createImageIcon("Help.gif", "help icon"));
		btnHELP.addActionListener(getHelpActionListener());
		btnAPPLY.setText("Apply");
		// Apply starts disabled and is enabled only by formChanged.
		btnAPPLY.setEnabled(false);
		btnAPPLY.setMnemonic(KeyEvent.VK_A);
		btnAPPLY.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAPPLY_actionPerformed(e);
			}
		});
		btnOK.setText("OK");
		btnOK.setMnemonic(KeyEvent.VK_K);
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOK_actionPerformed(e);
			}
		});
		btnCANCEL.setText("Cancel");
		btnCANCEL.setMnemonic(KeyEvent.VK_C);
		btnCANCEL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCANCEL_actionPerformed(e);
			}
		});
		btnPanel.setLayout(new GridBagLayout());
		Component buttons[] = {btnHELP, Box.createHorizontalStrut(8), btnAPPLY, btnOK, btnCANCEL};
		for(int i = 0; i < buttons.length; i++) {
			// The strut in column 1 takes the spare width, keeping Help on the left.
			btnPanel.add(buttons[i], new GridBagConstraints(i, 0, 1, 1, (i == 1 ? 1.0 : 0.0), 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		}
		outerPanel.add(btnPanel, BorderLayout.SOUTH);
	}

	/**
	 * Fills the group lists first, then, for an existing account, copies its name, password and
	 * description into the fields.
	 */
	protected void initialize() throws Exception {
		this.loadGroupListModels();
		if(this.account != null) {
			LocalUserAccount lua = this.getSAI().getUser(this.sessionToken, this.account);
			this.tfUserName.setText(lua.account());
			this.tfPassword.setText(lua.password());
			this.tfConfirmPassword.setText(lua.password());
			this.tfDescription.setText(lua.desc());
		}
		// Each setText above fires the document listener and enables Apply, so Apply is switched
		// off again to show an unchanged form.
		this.btnAPPLY.setEnabled(false);
	}

	protected void btnOK_actionPerformed(ActionEvent e) {
		// 1 for OK and 0 for Apply, as in GroupPropertiesDialog.
		this.buttonPressed = 1;
		// If applyChanges fails, the dialog stays open with its error message shown, and
		// buttonPressed is already 1.
		if(applyChanges()) {
			this.dispose();
		}
	}

	/**
	 * Applies the changes but leaves the dialog open; Apply is disabled again only if the update
	 * succeeds.
	 */
	protected void btnAPPLY_actionPerformed(ActionEvent e) {
		this.buttonPressed = 0;
		applyChanges();
	}

	/**
	 * Closes without saving; changes already applied stay on the server.
	 */
	protected void btnCANCEL_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * Moves each selected value to the end of the target list, in selection order. Apply is
	 * enabled only when at least one value moved, so a click with nothing selected changes
	 * nothing.
	 */
	private void moveSelected(JList from, DefaultListModel fromModel, DefaultListModel toModel) {
		Object values[] = from.getSelectedValues();
		for(int i = 0; i < values.length; i++) {
			fromModel.removeElement(values[i]);
			toModel.addElement(values[i]);
		}
		if(values.length > 0) {
			formChanged();
		}
	}

	/**
	 * Returns true only after the server accepts the account. Every failure shows a message and
	 * returns false without closing the dialog.
	 */
	protected boolean applyChanges() {
		String name = this.tfUserName.getText().trim();
		String password = new String(this.tfPassword.getPassword());
		if(name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please enter a user name", "Account Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(!password.equals(new String(this.tfConfirmPassword.getPassword()))) {
			JOptionPane.showMessageDialog(this, "The passwords do not match", "Account Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The member list, in display order, is sent as the account's full group list.
		String groups[] = new String[this.memberListModel.getSize()];
		this.memberListModel.copyInto(groups);
		LocalUserAccount lua = null;
		try {
			// A new name gets "@" and the realm appended; for example "bob" in realm HOST becomes
			// "bob@HOST". An existing account keeps its stored name, because its name field cannot
			// be edited.
			lua = new LocalUserAccount(this.account == null ? name + "@" + this.realm : this.account, password, this.tfDescription.getText());
		} catch(com.hp.cssi.security.SecurityException ex) {
			JOptionPane.showMessageDialog(this, "Illegal account name", "Account Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// A new account is added first and then updated like an existing one, so its group
			// membership is set by the same call.
			if(this.account == null) {
				this.getSAI().addUser(this.sessionToken, lua);
				// From here on the dialog treats the account as existing. If the following update
				// fails, the next Apply therefore only updates it, and accountChanged is already
				// true.
				this.account = lua.fullName();
				this.tfUserName.setEditable(false);
				this.accountChanged = true;
			}
			this.getSAI().updateUser(this.sessionToken, lua, groups);
			this.accountChanged = true;
			this.btnAPPLY.setEnabled(false);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to modify the user properties", "Server Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	protected void formChanged() {
		this.btnAPPLY.setEnabled(true);
	}

	/**
	 * If the lookup throws, sai stays null, so the next call tries again.
	 */
	protected SecurityAdministrationInterface getSAI() throws ClientLoginDeniedException, com.hp.cssi.security.SecurityException {
		if(this.sai == null) {
			this.sai = SecurityClient.getAdministrationInterface(this.realm, this.sessionToken);
		}
		return this.sai;
	}

	/**
	 * The groups the user is in go to the member list, every other group of the realm to the
	 * other; a new user starts in none.
	 */
	protected void loadGroupListModels() throws ClientLoginDeniedException, RemoteException, com.hp.cssi.security.SecurityException {
		// Every group of the realm is fetched first. Groups the user belongs to fill the member
		// list, and the loop below adds only the names not already in it to the non-member list.
		String allGroups[] = this.getSAI().getGroups(this.sessionToken);
		if(this.account != null) {
			String userGroups[] = this.getSAI().getUserGroups(this.sessionToken, this.account);
			for(int i = 0; i < userGroups.length; i++) {
				this.memberListModel.addElement(userGroups[i]);
			}
		}
		for(int i = 0; i < allGroups.length; i++) {
			if(!this.memberListModel.contains(allGroups[i])) {
				this.nonMemberListModel.addElement(allGroups[i]);
			}
		}
	}

	/**
	 * Tab 0 (General) uses the general map id; any other tab uses the member map id. The id is set
	 * before the superclass shows help.
	 */
	public void btnHELP_actionPerformed(ActionEvent e) {
		setHelpMapId(jTabbedPane1.getSelectedIndex() == 0 ? getGeneralTabMapId() : getMemberTabMapId());
		super.btnHELP_actionPerformed(e);
	}

	public void setGeneralTabMapId(String id) {
		generalTabMapID = id;
	}

	public String getGeneralTabMapId() {
		return generalTabMapID;
	}

	public void setMemberTabMapId(String id) {
		memberTabMapID = id;
	}

	public String getMemberTabMapId() {
		return memberTabMapID;
	}
}
