/*
 * Shows and edits one security group in a dialog with two tabs: General shows the group's name and
 * description read-only, and Members lets the user move account names between a non-member list
 * and a member list. Construction builds the widgets in jbInit, stores the session, realm and
 * group name, fetches the group, and then initialize fills both lists from the server, packs the
 * dialog and centres it. OK and Apply rebuild the group from the member list and send it to the
 * administration interface; Cancel only closes. Each tab carries its own help id as a client
 * property, which the Help handler reads from whichever tab is selected.
 */
package com.hp.cssi.security.gui;

import com.hp.cssi.security.LocalUserGroup;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.ClientLoginDeniedException;
import com.hp.cssi.security.server.SecurityAdministrationInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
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

public class GroupPropertiesDialog extends HelpEnabledDialog implements DialogStatus {
	/**
	 * Together with realm, this is what getSAI passes to the security client, so both must be set
	 * before the first getSAI call.
	 */
	protected SessionToken sessionToken = null;
	protected String realm = null;
	protected Frame parent = null;
	protected BorderLayout borderLayout1 = new BorderLayout();
	protected JPanel outerPanel = new JPanel();
	protected JPanel topPanel = new JPanel();
	protected JPanel btnPanel = new JPanel();
	protected JButton btnOK = new JButton();
	protected JButton btnCANCEL = new JButton();
	protected JButton btnHELP = new JButton();
	protected JButton btnAPPLY = new JButton();
	protected JButton btnDELETE = new JButton();
	protected JTabbedPane jTabbedPane1 = new JTabbedPane();
	protected BorderLayout borderLayout2 = new BorderLayout();
	protected JPasswordField tfPassword = new JPasswordField();
	protected JPasswordField tfConfirmPassword = new JPasswordField();
	protected JTextField tfUserName = new JTextField();
	protected JTextField tfDescription = new JTextField();
	protected JLabel labelGroupName = new JLabel();
	protected JLabel labelDescription = new JLabel();
	/**
	 * Layout of btnPanel; setButtons places the Help, strut, Apply, OK and Cancel buttons in its
	 * columns 0 to 4.
	 */
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Created at the start of jbInit because setButtons adds it to btnPanel, and adding a null
	 * component would throw.
	 */
	Component horizontalStrut;
	//
	// Instance Vars used by Group Membership Panel
	//
	private JList nonMemberList = null;
	private JList memberList = null;
	private DefaultListModel nonMemberListModel = new DefaultListModel();
	private DefaultListModel memberListModel = new DefaultListModel();
	private boolean userMembersChanged = false;
	private SecurityAdministrationInterface sai = null;
	/**
	 * The group as fetched in the constructor; its name and description feed the General labels
	 * and every group that applyChanges builds.
	 */
	private LocalUserGroup lug = null;
	private String groupName = null;
	/**
	 * Stays -1 until a commit button is pressed: OK sets 1 and Apply sets 0, whether or not the
	 * update succeeds; Cancel leaves it unchanged.
	 */
	private int buttonPressed = -1;
	protected String generalTabMapID = "";
	protected String memberTabMapID = "";

	public GroupPropertiesDialog(Frame parent, boolean modal, SessionToken sessionToken, String realm, String groupName) throws Exception {
		super(parent, groupName + " Properties", modal);
		// jbInit runs before any field below is set, so the tab help ids stored now are the
		// initial empty strings; setGeneralTabMapId and setMemberTabMapId replace them later.
		jbInit();
		// Stored before the getSAI call below, which needs the realm and session token.
		this.sessionToken = sessionToken;
		this.realm = realm;
		this.parent = parent;
		this.groupName = groupName;
		try {
			this.lug = this.getSAI().getGroup(this.sessionToken, groupName);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Must run after lug is set and while both list models are still empty, because
		// loadUserListModels appends to them without clearing.
		initialize();
	}

	public GroupPropertiesDialog() throws Exception {
		// Gives no parent, a non-modal dialog, no session or realm, and the title "Group
		// Properties" (the name "Group" plus " Properties").
		this(null, false, null, null, "Group");
	}

	public int getButtonPressed() {
		return buttonPressed;
	}

	protected void jbInit() {
		horizontalStrut = Box.createHorizontalStrut(8);
		outerPanel.setMinimumSize(new Dimension(397, 235));
		outerPanel.setPreferredSize(new Dimension(397, 235));
		outerPanel.setLayout(borderLayout1);
		// The buttons are set up before the tabs, and both before the outer panel goes into the
		// content pane.
		setButtons();
		addPanels();
		getContentPane().add(outerPanel, BorderLayout.CENTER);
		outerPanel.add(topPanel, BorderLayout.CENTER);
		outerPanel.add(btnPanel, BorderLayout.SOUTH);
		// This replaces the 397x235 preferred size set above, so pack in initialize sizes the
		// dialog to 430x300; the minimum size stays 397x235.
		outerPanel.setPreferredSize(new Dimension(430, 300));
	}

	protected void addPanels() {
		topPanel.setLayout(borderLayout2);
		topPanel.add(jTabbedPane1, BorderLayout.CENTER);
		// The order matters: General becomes tab index 0 and Members index 1, which
		// setGeneralTabMapId and setMemberTabMapId address by index.
		addGeneralTab();
		addGroupMembershipPanel();
	}

	private void addGeneralTab() {
		JPanel panelGeneral = new JPanel();
		// At this point the id is still the initial empty string, because jbInit runs before the
		// constructor can set any help id.
		panelGeneral.putClientProperty(HELP_MAP_ID_KEY, getGeneralTabMapId());
		GridBagLayout generalLayout = new GridBagLayout();
		panelGeneral.setLayout(generalLayout);
		JLabel nameLabel = new JLabel();
		JLabel descriptionLabel = new JLabel();
		nameLabel.setText("Group Name:");
		descriptionLabel.setText("Description:");
		// Column 0 holds the captions and column 1 the value labels; only column 1 has weightx
		// 1.0, so it takes the extra width.
		panelGeneral.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 3, 5), 0, 0));
		panelGeneral.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
		panelGeneral.add(labelGroupName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		panelGeneral.add(labelDescription, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jTabbedPane1.addTab("General", panelGeneral);
	}

	protected void initialize() throws Exception {
		this.loadUserListModels();
		this.labelGroupName.setText(this.lug.fullName());
		this.labelDescription.setText(this.lug.desc());
		// Pack comes first so that getBounds below returns the real dialog size.
		this.pack();
		Rectangle screenBounds;
		if(this.parent != null) {
			screenBounds = this.parent.getGraphicsConfiguration().getBounds();
		} else {
			screenBounds = this.getGraphicsConfiguration().getBounds();
		}
		Rectangle dialogBounds = this.getBounds();
		// Centres on the parent's screen, or on the dialog's own screen when there is no parent;
		// for example, a 1920x1080 screen at 0,0 and a 430x300 dialog give (0+(1920-430)/2,
		// 0+(1080-300)/2) = (745, 390).
		this.setLocation(screenBounds.x + (screenBounds.width - dialogBounds.width) / 2, screenBounds.y + (screenBounds.height - dialogBounds.height) / 2);
	}

	private void addGroupMembershipPanel() {
		JPanel panelGroup = new JPanel();
		// Like the General tab, this captures the empty initial id; setMemberTabMapId overwrites
		// it later.
		panelGroup.putClientProperty(HELP_MAP_ID_KEY, getMemberTabMapId());
		GridBagLayout groupLayout = new GridBagLayout();
		panelGroup.setLayout(groupLayout);
		JScrollPane nonMemberScroll = new JScrollPane();
		JScrollPane memberScroll = new JScrollPane();
		this.memberList = new JList(this.memberListModel);
		this.nonMemberList = new JList(this.nonMemberListModel);
		JButton btnAddMember = new JButton();
		ImageIcon addIcon = createImageIcon("RightArrow.gif", "right arrow");
		btnAddMember.setText("");
		// If the image is not found, createImageIcon returns null, and because the text is empty
		// the button then shows neither text nor icon.
		btnAddMember.setIcon(addIcon);
		btnAddMember.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddMember_actionPerformed(e);
			}
		});
		JButton btnRemoveMember = new JButton();
		ImageIcon removeIcon = createImageIcon("LeftArrow.gif", "left arrow");
		btnRemoveMember.setText("");
		btnRemoveMember.setIcon(removeIcon);
		btnRemoveMember.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRemoveMember_actionPerformed(e);
			}
		});
		JTextArea taIsNotMember = new JTextArea();
		JTextArea taIsMember = new JTextArea();
		Component verticalStrut1 = Box.createVerticalStrut(8);
		Component verticalStrut2 = Box.createVerticalStrut(8);
		nonMemberScroll.setViewportView(this.nonMemberList);
		memberScroll.setViewportView(this.memberList);
		taIsNotMember.setBackground(UIManager.getColor("Label.background"));
		taIsNotMember.setMaximumSize(new Dimension(240, 34));
		taIsNotMember.setMinimumSize(new Dimension(240, 34));
		taIsNotMember.setOpaque(true);
		taIsNotMember.setPreferredSize(new Dimension(240, 34));
		taIsNotMember.setRequestFocusEnabled(true);
		taIsNotMember.setToolTipText("");
		taIsNotMember.setText("This user is not a member of these groups:");
		taIsNotMember.setLineWrap(true);
		taIsNotMember.setRows(2);
		taIsNotMember.setWrapStyleWord(true);
		taIsMember.setBackground(UIManager.getColor("Label.background"));
		taIsMember.setMaximumSize(new Dimension(240, 34));
		taIsMember.setMinimumSize(new Dimension(240, 34));
		taIsMember.setPreferredSize(new Dimension(240, 34));
		taIsMember.setText("This user is a member of the following groups:");
		taIsMember.setLineWrap(true);
		taIsMember.setRows(2);
		taIsMember.setWrapStyleWord(true);
		// The two lists sit in columns 0 and 3 and span rows 1 to 4; the arrow buttons sit between
		// them in rows 2 and 3.
		panelGroup.add(nonMemberScroll, new GridBagConstraints(0, 1, 1, 4, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 10), 0, 0));
		panelGroup.add(memberScroll, new GridBagConstraints(3, 1, 1, 4, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		panelGroup.add(btnAddMember, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		panelGroup.add(btnRemoveMember, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		// The struts in rows 1 and 4, each with a 50-pixel top inset, push the two arrow buttons
		// toward the vertical middle of the lists.
		panelGroup.add(verticalStrut1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(50, 0, 0, 0), 0, 0));
		panelGroup.add(verticalStrut2, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(50, 0, 0, 0), 0, 0));
		panelGroup.add(taIsNotMember, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 10), 0, 0));
		panelGroup.add(taIsMember, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 10), 0, 0));
		jTabbedPane1.addTab("Members", panelGroup);
	}

	protected static ImageIcon createImageIcon(String path, String description) {
		// The path has no leading slash, so it is resolved relative to this class's package.
		URL imgURL = GroupPropertiesDialog.class.getResource(path);
		if(imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	protected void setButtons() {
		btnHELP.setMaximumSize(new Dimension(22, 24));
		btnHELP.setMinimumSize(new Dimension(22, 24));
		btnHELP.setPreferredSize(new Dimension(22, 24));
		btnHELP.setFocusPainted(false);
		btnHELP.setMnemonic(KeyEvent.VK_H);
		btnPanel.add(btnHELP, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
		ImageIcon img = createImageIcon("Help.gif", "help icon");
		btnHELP.setIcon(img);
		// Callers set hasHelp after construction, so the listener is always attached; without a
		// help set the button shows nothing.
		btnHELP.addActionListener(getHelpActionListener());
		btnHELP.setVisible(true);
		btnCANCEL.setMaximumSize(new Dimension(77, 25));
		btnCANCEL.setMinimumSize(new Dimension(77, 25));
		btnCANCEL.setOpaque(true);
		btnCANCEL.setPreferredSize(new Dimension(77, 25));
		btnCANCEL.setText("Cancel");
		btnCANCEL.setMnemonic(KeyEvent.VK_C);
		btnCANCEL.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCANCEL_actionPerformed(e);
			}
		});
		btnOK.setText("OK");
		btnOK.setEnabled(true);
		btnOK.setMnemonic(KeyEvent.VK_K);
		btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOK_actionPerformed(e);
			}
		});
		btnAPPLY.setText("Apply");
		// Apply starts disabled; formChanged enables it only after a member has been moved.
		btnAPPLY.setEnabled(false);
		btnAPPLY.setMnemonic(KeyEvent.VK_A);
		btnAPPLY.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAPPLY_actionPerformed(e);
			}
		});
		btnPanel.setLayout(gridBagLayout1);
		btnPanel.setMinimumSize(new Dimension(100, 35));
		btnPanel.setPreferredSize(new Dimension(397, 35));
		btnPanel.setMaximumSize(new Dimension(32767, 35));
		btnPanel.add(btnHELP, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
		btnPanel.add(btnCANCEL, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
		btnPanel.add(btnOK, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		btnPanel.add(btnAPPLY, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		// Only this strut has weightx 1.0, so it absorbs the spare width and pushes Apply, OK and
		// Cancel to the right, away from Help.
		btnPanel.add(horizontalStrut, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		outerPanel.add(btnPanel, BorderLayout.SOUTH);
	}

	protected void btnOK_actionPerformed(ActionEvent e) {
		this.buttonPressed = 1;
		// The dialog closes only if the server update succeeded; if it failed, it stays open with
		// the edited lists so the user can retry or cancel.
		if(applyChanges()) {
			this.dispose();
		}
	}

	protected void btnAPPLY_actionPerformed(ActionEvent e) {
		this.buttonPressed = 0;
		applyChanges();
	}

	protected void btnCANCEL_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	protected void btnAddMember_actionPerformed(ActionEvent e) {
		// An empty selection returns before the changed flag is set, so Apply keeps its current
		// state.
		if(this.nonMemberList.getSelectionModel().isSelectionEmpty()) {
			return;
		} else {
			// The selected values are copied into an array first, because removing elements from
			// the model changes the list's selection while the loop runs.
			Object values[] = this.nonMemberList.getSelectedValues();
			for(int i = 0; i < values.length; i++) {
				this.nonMemberListModel.removeElement(values[i]);
				this.memberListModel.addElement(values[i]);
			}
		}
		// The flag is never cleared, not even after a successful apply, so any later move enables
		// Apply again.
		this.userMembersChanged = true;
		formChanged();
	}

	protected void btnRemoveMember_actionPerformed(ActionEvent e) {
		if(this.memberList.getSelectionModel().isSelectionEmpty()) {
			return;
		} else {
			Object values[] = this.memberList.getSelectedValues();
			for(int i = 0; i < values.length; i++) {
				this.memberListModel.removeElement(values[i]);
				this.nonMemberListModel.addElement(values[i]);
			}
		}
		this.userMembersChanged = true;
		formChanged();
	}

	protected boolean applyChanges() {
		LocalUserGroup newLug = null;
		String user = null;
		boolean hasAdmin;
		try {
			// A fresh group is built with the stored name and description rather than editing lug,
			// so the update sends exactly the current member list.
			newLug = new LocalUserGroup(this.lug.fullName(), this.lug.desc());
			hasAdmin = false;
		} catch(com.hp.cssi.security.SecurityException ex) {
			JOptionPane.showMessageDialog(this, "Illegal group name", "Account Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for(int i = 0; i < this.memberListModel.getSize(); i++) {
			user = (String) this.memberListModel.getElementAt(i);
			try {
				// A rejected name is reported, the loop goes on, and that user is left out of
				// newLug; it still counts toward the administrator check below.
				newLug.addUser(user);
			} catch(com.hp.cssi.security.SecurityException ex) {
				JOptionPane.showMessageDialog(this, "Illegal account name", "Account Error", JOptionPane.ERROR_MESSAGE);
			}
			// This is a prefix test, so any listed name starting with "administrator" satisfies
			// the rule.
			if(user.startsWith("administrator")) {
				hasAdmin = true;
			}
		}
		// For example, a group named "Administrators" whose member list is only "alice" gives
		// hasAdmin false, so this returns false without contacting the server.
		if(this.groupName.startsWith("Administrators") && !hasAdmin) {
			JOptionPane.showMessageDialog(this, "You may not remove the administrator from the administrators group", "Account Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			this.getSAI().updateGroup(this.sessionToken, newLug);
			// Apply is disabled only on success, which marks the current lists as saved.
			this.btnAPPLY.setEnabled(false);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to modify the group properties", "Server Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	protected void formChanged() {
		// Apply's enabled state follows the flag; once any member has moved, the flag stays true.
		if(this.userMembersChanged) {
			this.btnAPPLY.setEnabled(true);
		} else {
			this.btnAPPLY.setEnabled(false);
		}
	}

	protected SecurityAdministrationInterface getSAI() throws ClientLoginDeniedException, com.hp.cssi.security.SecurityException {
		// The interface is fetched once and cached; if the fetch throws, sai stays null and the
		// next call tries again.
		if(this.sai == null) {
			this.sai = com.hp.cssi.security.client.SecurityClient.getAdministrationInterface(this.realm, this.sessionToken);
		}
		return this.sai;
	}

	protected void loadUserListModels() throws ClientLoginDeniedException, RemoteException, com.hp.cssi.security.SecurityException {
		String allUsers[] = this.getSAI().getUsers(this.sessionToken);
		// The group is fetched again here rather than read from the lug field, so the lists
		// reflect the server at the time of loading.
		LocalUserGroup lug = this.getSAI().getGroup(this.sessionToken, this.groupName);
		String memberUsers[] = lug.getMembers();
		for(int i = 0; i < memberUsers.length; i++) {
			this.memberListModel.addElement(memberUsers[i]);
		}
		// For example, all users [a, b, c] and members [b] give a member list [b] and a non-member
		// list [a, c]. A member missing from the user list still appears among the members.
		for(int i = 0; i < allUsers.length; i++) {
			if(!this.memberListModel.contains(allUsers[i])) {
				this.nonMemberListModel.addElement(allUsers[i]);
			}
		}
	}

	public void btnHELP_actionPerformed(ActionEvent e) {
		JComponent selectedComponent = getCurrentSelectedComponent();
		// The help id comes from the selected tab's client property, set by setGeneralTabMapId or
		// setMemberTabMapId.
		String helpMapId = (String) selectedComponent.getClientProperty(HELP_MAP_ID_KEY);
		// The id is pushed to the superclass just before it is used, so every press uses the id of
		// the tab showing at that moment.
		setHelpMapId(helpMapId);
		super.btnHELP_actionPerformed(e);
	}

	protected JComponent getCurrentSelectedComponent() {
		// Both tabs are JPanels, so the cast holds.
		return (JComponent) jTabbedPane1.getSelectedComponent();
	}

	public void setGeneralTabMapId(String id) {
		// The field alone is not enough, because the General panel's client property was copied at
		// construction; index 0 is that panel.
		generalTabMapID = id;
		((JComponent) jTabbedPane1.getComponentAt(0)).putClientProperty(HELP_MAP_ID_KEY, id);
	}

	public String getGeneralTabMapId() {
		return generalTabMapID;
	}

	public void setMemberTabMapId(String id) {
		// Index 1 is the Members panel, as fixed by the order in addPanels.
		memberTabMapID = id;
		((JComponent) jTabbedPane1.getComponentAt(1)).putClientProperty(HELP_MAP_ID_KEY, id);
	}

	public String getMemberTabMapId() {
		return memberTabMapID;
	}
}
