/*
 * Builds a modal Swing dialog that copies every user account and group from a remote security
 * server into the local realm. The user picks a server name or an IP address with a pair of radio
 * buttons; formChanged keeps only the chosen text field enabled and clears the other. Pressing OK
 * runs applyChanges, which logs in to the remote host, then runs copyRemoteUsers and then
 * copyRemoteGroups. Both copy steps write through one local administration interface that
 * getLocalSAI creates on first use and caches. The dialog closes only when the import succeeds,
 * and getButtonPressed later reports which button closed it.
 */
package com.hp.cssi.security.gui;

import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.LocalUserGroup;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

// Dialog that imports the user accounts and groups of another server
// into the local realm. It carries its own ok, cancel and help buttons.

public class ImportUserAccountsDialog
        extends HelpEnabledDialog
        implements DialogStatus
{
    /**
     * The local session token and realm authorise every write to the local server, and localRealm
     * is also the suffix that addLocalRealm appends to imported names.
     */
    protected SessionToken localSessionToken = null;
    protected String localRealm = null;

    protected Frame parent = null;

    protected JPanel outerPanel = new JPanel();

    protected JPanel topPanel = new JPanel();

    protected JPanel btnPanel = new JPanel();
    protected JButton btnOK = new JButton();
    protected JButton btnCANCEL = new JButton();
    protected JButton btnHELP = new JButton();

    /**
     * This starts null and is filled on the first getLocalSAI call, then reused for the rest of
     * the dialog's life.
     */
    protected SecurityAdministrationInterface localSAI = null;

    /**
     * The value stays -1 until a button is pressed, becomes 1 for OK and 2 for Cancel. OK sets 1
     * even when the import fails and the dialog stays open.
     */
    protected int buttonPressed = -1;

    /**
     * These two radio buttons share a ButtonGroup, so selecting one deselects the other. Each
     * change fires formChanged.
     */
    JRadioButton rbIPAddress = new JRadioButton();
    JRadioButton rbServerName = new JRadioButton();
    JTextField tfServerName = new JTextField();
    JTextArea taComment = new JTextArea();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JTextField tfIPAddress = new JTextField();
    GridBagLayout gridBagLayout2 = new GridBagLayout();

    Component helpRightSpacer =
        Box.createHorizontalStrut(8);
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    Component bottomSpacer = Box.createGlue();
    BorderLayout borderLayout1 = new BorderLayout();
    Component helpLeftSpacer = Box.createGlue();

    public ImportUserAccountsDialog(Frame parent, String title, boolean modal,
                    SessionToken localSessionToken, String localRealm)
    {
        // jbInit runs before the session token, realm and parent are stored, so nothing it reaches
        // may read those fields.
        super(parent, title, modal);
        jbInit();

        this.localSessionToken = localSessionToken;
        this.localRealm = localRealm;
        this.parent = parent;
    }

    /**
     * The title and modal arguments passed here are overwritten in jbInit, which always sets the
     * title to "Import User Accounts" and makes the dialog modal.
     */
    public ImportUserAccountsDialog(Frame parent,
                    SessionToken localSessionToken,
                    String localRealm)
    {
        this(parent, "", false, localSessionToken, localRealm);
    }


    public ImportUserAccountsDialog(SessionToken localSessionToken,
                    String localRealm)
    {
        this(null, "", false, localSessionToken, localRealm);
    }

    /**
     * With a null token and realm, any import attempted from this instance writes with a null
     * session and builds names against a null realm.
     */
    protected ImportUserAccountsDialog()
    {
        this(null, "", false, null, null);
    }

    /**
     * The layout uses two grids. topPanel has the comment in row 0 across both columns, server
     * name in row 1, IP address in row 2, and a glue row 3 with weighty 1.0 that takes up spare
     * height so the fields stay at the top. outerPanel stacks topPanel above the button row.
     */
    private void jbInit()
    {
        outerPanel.setLayout(gridBagLayout3);
        topPanel.setLayout(gridBagLayout1);
        topPanel.setOpaque(true);
        getContentPane().setLayout(borderLayout1);
        // The key and focus listeners all call formChanged, so the enabled state is re-applied on
        // typing and on leaving a field, not only on radio changes.
        tfServerName.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                tfServerName_keyTyped(e);
            }
        });
        tfIPAddress.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                tfIPAddress_keyTyped(e);
            }
        });
        tfServerName.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                tfServerName_focusLost(e);
            }
        });
        tfIPAddress.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                tfIPAddress_focusLost(e);
            }
        });
        rbServerName.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                rbServerName_itemStateChanged(e);
            }
        });
        rbIPAddress.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                rbIPAddress_itemStateChanged(e);
            }
        });
        getContentPane().add(outerPanel, BorderLayout.CENTER);
        taComment.setOpaque(true);
        taComment.setRows(3);

        // These calls override the title and modal flag given to the super constructor.
        setModal(true);
        setResizable(true);
        setTitle("Import User Accounts");
        tfIPAddress.setText("");
        rbIPAddress.setText("IP Address: ");
        rbIPAddress.setSelected(false);
        rbIPAddress.setMnemonic('I');
        tfIPAddress.setEnabled(false);
        rbServerName.setText("Server name: ");
        // Server name is the default choice, matching tfServerName enabled and tfIPAddress
        // disabled. formChanged relies on this pairing.
        rbServerName.setSelected(true);
        rbServerName.setMnemonic('S');
        tfServerName.setEnabled(true);
        tfServerName.setText("");

        // Make sure the text field has focus.
        tfServerName.grabFocus();

        // This is a group of radio buttons, so make sure only one is selected
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbIPAddress);
        bg.add(rbServerName);

        // Giving the read-only text area the label background makes the wrapped instructions look
        // like a label rather than an input box.
        taComment.setBackground(
                        (UIManager.getColor("Label.background")
                        ));

        taComment.setEditable(false);
        taComment.setText("Enter the fully qualified network name or the IP address of the Continuous Access server you wish to import user accounts from.  Click the OK button to import all the user accounts from that server.");

        taComment.setLineWrap(true);
        taComment.setWrapStyleWord(true);

        topPanel.add(taComment, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 10, 10, 10), 0, 0));
        topPanel.add(rbServerName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 10, 5, 10), 0, 0));
        topPanel.add(rbIPAddress, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 10, 0, 0), 0, 0));
        topPanel.add(tfServerName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 10), 0, 0));
        outerPanel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        topPanel.add(tfIPAddress, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 10), 0, 0));
        topPanel.add(bottomSpacer, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

        setButtons();

        // The preferred size is set on outerPanel, not on the dialog, so the dialog's packed size
        // follows it.
        outerPanel.setPreferredSize(new Dimension(409, 184));
    }



    /**
     * The result is -1 if the dialog was closed without OK or Cancel, 1 after OK, and 2 after
     * Cancel.
     */
    public int getButtonPressed()
    {
        return buttonPressed;
    }

    /**
     * The method returns null when the resource is missing, after printing the path to standard
     * error. Callers must accept a null icon.
     */
    protected static ImageIcon createImageIcon(String path, String description)
    {
        // getResource resolves the path against this class's package, so "Help.gif" must sit
        // beside the class.
        URL imgURL = ImportUserAccountsDialog.class.getResource(path);

        if (imgURL != null)
            return new ImageIcon(imgURL, description);
        else
        {
            // Returning null rather than throwing lets the dialog open without its help image.
            // setIcon(null) just leaves the button with no icon.
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * The button row has five grid columns. Column 0 is glue padded by ipadx 10, column 1 is help,
     * column 2 is a strut with weightx 1.0 that pushes OK and Cancel to the right, column 3 is OK
     * and column 4 is Cancel.
     */
    protected void setButtons()
    {

        btnHELP.setAlignmentX(0.5f);
        btnHELP.setMaximumSize(new Dimension(22, 25));
        btnHELP.setMinimumSize(new Dimension(22, 25));
        btnHELP.setPreferredSize(new Dimension(22, 25));
        btnHELP.setFocusPainted(false);
        btnHELP.setMnemonic('H');

        // Callers set hasHelp after construction, so the listener is always attached; without a
        // help set the button shows nothing.
        btnHELP.addActionListener(getHelpActionListener());
        btnHELP.setVisible(true);

        btnOK.setMaximumSize(new Dimension(21, 21));
        btnCANCEL.setMargin(new Insets(2, 14, 2, 14));
        btnPanel.setOpaque(true);
        btnPanel.add(btnHELP, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(10, 0, 10, 5), 0, 0));


        ImageIcon img = createImageIcon("Help.gif", "help icon");

        btnHELP.setIcon(img);
        btnOK.setText("OK");
        btnOK.setEnabled(true);
        btnOK.setMnemonic('K');
        btnOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnOK_actionPerformed(e);
            }
        });

        btnCANCEL.setMaximumSize(new Dimension(77, 25));
        btnCANCEL.setMinimumSize(new Dimension(77, 25));
        btnCANCEL.setOpaque(true);
        btnCANCEL.setPreferredSize(new Dimension(77, 25));
        btnCANCEL.setText("Cancel");
        btnCANCEL.setMnemonic('C');
        btnCANCEL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCANCEL_actionPerformed(e);
            }
        });
        btnPanel.setLayout(gridBagLayout2);
        // A maximum height of 30 with unbounded width keeps the button row from growing vertically
        // when the dialog is resized.
        btnPanel.setMaximumSize(new Dimension(32767, 30));
        btnPanel.add(btnOK, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(10, 5, 10, 5), 0, 0));
        btnPanel.add(btnCANCEL, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(10, 5, 10, 10), 0, 0));
        btnPanel.add(helpRightSpacer,
                        new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 10, 5), 0, 0));
        btnPanel.add(helpLeftSpacer, new GridBagConstraints(0, 0, 1, 1, 0.0,
                        0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 10, 0));

        outerPanel.add(btnPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
    }


    ///////////////////////////////////////////////
    ////////////////ACTION LISTENERS///////////////

    // Handlers for buttons
    protected void btnOK_actionPerformed(ActionEvent e)
    {
        // buttonPressed is recorded before the import runs. If applyChanges returns false, the
        // error has already been shown and the dialog stays open for another try.
        buttonPressed = 1;
        if (applyChanges())
        {
            // If the import was successful, we can close this dialog.
            this.dispose();
        }
    }

    protected void btnCANCEL_actionPerformed(ActionEvent e)
    {
        buttonPressed = 2;
        // Cancel closes at once without contacting any server. Nothing is undone because nothing
        // has been written yet.
        dispose();
    }

    void tfServerName_keyTyped(KeyEvent e)
    {
        formChanged();
    }

    void tfIPAddress_keyTyped(KeyEvent e)
    {
        formChanged();
    }

    void tfServerName_focusLost(FocusEvent e)
    {
        formChanged();
    }

    void tfIPAddress_focusLost(FocusEvent e)
    {
        formChanged();
    }

    // Enables the text field that belongs to the selected radio button
    // and disables and clears the other one.
    private void formChanged()
    {
        // Handle the server name and IP address radio buttons
        if (rbIPAddress.isSelected())
        {
            tfIPAddress.setEnabled(true);
            tfServerName.setEnabled(false);
            // Clearing the inactive field means at most one field holds text after any change.
            // applyChanges still prefers the server name if both somehow have text.
            tfServerName.setText("");
        }
        else
        {
            tfServerName.setEnabled(true);
            tfIPAddress.setEnabled(false);
            tfIPAddress.setText("");
        }
    }

    private String stripRealm(String fullName)
    {
        StringTokenizer t = new StringTokenizer(fullName, "@");
        return t.nextToken();
    }

    /**
     * This appends the realm with no check, e.g. "bob" with localRealm "SITEB" gives "bob@SITEB".
     * Callers strip any existing realm first where they need a single suffix.
     */
    private String addLocalRealm(String name)
    {
        return name + "@" + localRealm;
    }

    /**
     * The interface is fetched lazily and cached. A login or security failure propagates to the
     * copy method and on to applyChanges, which reports it.
     */
    protected SecurityAdministrationInterface getLocalSAI()
                    throws ClientLoginDeniedException,
                    com.hp.cssi.security.SecurityException
    {
        if (localSAI == null)
            localSAI = SecurityClient.getAdministrationInterface(localRealm,
                            localSessionToken);

        return localSAI;
    }

    private boolean applyChanges()
    {
        String serverName = tfServerName.getText();
        String ipAddress = tfIPAddress.getText();

        // Only the case where both fields are empty is rejected here. The host text is not checked
        // for format before the login attempt.
        if ((serverName.length() == 0) && (ipAddress.length() == 0))
        {
            JOptionPane.showMessageDialog(this,
                            "Must supply either a server name or an IP address",
                            "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        System.out.println("applyChanges, serverName = " + serverName +
                        ", ipAddress = " + ipAddress);

        // Use the server name if given, otherwise the IP address
        String hostAddress = serverName.length() != 0 ? serverName : ipAddress;

        // Any exception, checked or runtime, from login, lookup or either copy step ends in one
        // generic error dialog and a false result. Writes already made to the local server before
        // the failure are not rolled back.
        try
        {
            // The remote login uses only the host address. The remote token then scopes every read
            // from the remote interface in both copy steps.
            SessionToken remoteSt = SecurityClient.login(hostAddress);

            SecurityAdministrationInterface remoteSAI =
                            SecurityClient.getAdministrationInterface(
                            hostAddress, remoteSt);

            String[] users = remoteSAI.getUsers(remoteSt);
            // Users are copied before groups, so a failure during the user copy means no group is
            // read or written.
            copyRemoteUsers(remoteSAI, remoteSt, users);

            String[] groups = remoteSAI.getGroups(remoteSt);
            copyRemoteGroups(remoteSAI, remoteSt, groups);

            System.out.println("groups " + groups.length);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this,
                            "Failed to import account information",
                            "Server Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // Copy the user accounts.
    private void copyRemoteUsers(SecurityAdministrationInterface remoteSAI,
                    SessionToken remoteSt, String[] remoteUsers)
                    throws com.hp.cssi.security.SecurityException,
                    RemoteException,
                    ClientLoginDeniedException
    {
        // Get the local users
        String[] localUsers = getLocalSAI().getUsers(localSessionToken);

        // Create a Set of the local users
        HashSet localUserSet = new HashSet();
        // The set holds bare names with the realm stripped, so a remote "bob@SITEA" matches a
        // local "bob@SITEB" and takes the update path.
        for (int i = 0; i < localUsers.length; i++)
            localUserSet.add(stripRealm(localUsers[i]));

        // Copy the remote users to the local system.
        for (int i = 0; i < remoteUsers.length; i++)
        {
            String user = remoteUsers[i];

            // Get the user from the remote SAI
            LocalUserAccount remoteLua = remoteSAI.getUser(remoteSt, user);

            // Prepare the user to be added to the local SAI
            LocalUserAccount localLua =
                            new LocalUserAccount(addLocalRealm(remoteLua.account()),
                            remoteLua.password(), remoteLua.desc());

            // Add or update the user
            if (localUserSet.contains(stripRealm(user)))
                getLocalSAI().updateUser(localSessionToken, localLua);
            else
                getLocalSAI().addUser(localSessionToken, localLua);
        }
    }

    // Copy the groups
    private void copyRemoteGroups(SecurityAdministrationInterface remoteSAI,
                    SessionToken remoteSt, String[] groups)
                    throws com.hp.cssi.security.SecurityException,
                    RemoteException,
                    ClientLoginDeniedException
    {
        // Get the local groups
        String[] localGroups = getLocalSAI().getGroups(localSessionToken);

        // Create a set of local groups
        HashSet groupSet = new HashSet();
        for (int i = 0; i < localGroups.length; i++)
            groupSet.add(localGroups[i]);

        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++)
        {
            // Store the group name
            String group = groups[groupIndex];

            // Get the group from the remote system
            LocalUserGroup remoteLug = remoteSAI.getGroup(remoteSt, group);

            // Determine the local group name
            String localGroupName = addLocalRealm(stripRealm(group));

            // Create the local group
            LocalUserGroup localLug = null;
            // An existing local group keeps its own description and members, and the remote
            // members are added to it. A new group takes the remote description.
            if (groupSet.contains(localGroupName))
                // The group already exists locally, so get a copy.
                localLug = getLocalSAI().getGroup(localSessionToken,
                                localGroupName);
            else
                localLug = new LocalUserGroup(localGroupName,
                                remoteLug.desc());

            // Update the member list.
            String[] members = remoteLug.getMembers();

            // Each member name is re-qualified with the local realm, e.g. "bob@SITEA" is added as
            // "bob@SITEB", so it names the account created by copyRemoteUsers.
            for (int userIndex = 0; userIndex < members.length; userIndex++)
                localLug.addUser(addLocalRealm(stripRealm(members[userIndex])));

            // Send the local group back to the local system.
            getLocalSAI().updateGroup(localSessionToken, localLug);
        }
    }

    private boolean isIPAddressValid(String ipAddress)
    {
        try
        {
            // Break the IP address into pieces
            StringTokenizer st = new StringTokenizer(
                            ipAddress, ".", true);

            // Input with fewer than seven tokens, such as "10.0.1", makes nextToken throw
            // NoSuchElementException, which the catch below turns into false.
            String octet1 = st.nextToken();
            String dot1 = st.nextToken();
            String octet2 = st.nextToken();
            String dot2 = st.nextToken();
            String octet3 = st.nextToken();
            String dot3 = st.nextToken();
            String octet4 = st.nextToken();

            // Determine if each octet is there, and make sure the dots are dots.
            if ((dot1.compareTo(".") != 0) ||
                            (dot2.compareTo(".") != 0) ||
                            (dot3.compareTo(".") != 0))
                return false;

            if ((octet1.length() == 0) ||
                            (octet2.length() == 0) ||
                            (octet3.length() == 0) ||
                            (octet4.length() == 0))
                return false;

            // Convert the octets into ints
            int val1 = Integer.parseInt(octet1);
            int val2 = Integer.parseInt(octet2);
            int val3 = Integer.parseInt(octet3);
            int val4 = Integer.parseInt(octet4);

            // Verify that the octets have valid IP address values
            if ((val1 < 0) || (val1 > 255))
                return false;

            if ((val2 < 0) || (val2 > 255))
                return false;

            if ((val3 < 0) || (val3 > 255))
                return false;

            if ((val4 < 0) || (val4 > 255))
                return false;

            // If we got this far, we're ok.
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
        catch (NoSuchElementException ex)
        {
            return false;
        }
    }

    /**
     * A radio click fires this handler for the deselected and the selected button. Both calls run
     * formChanged, and the second leaves the final state.
     */
    void rbServerName_itemStateChanged(ItemEvent e)
    {
        formChanged();
    }

    void rbIPAddress_itemStateChanged(ItemEvent e)
    {
        formChanged();
    }
}
