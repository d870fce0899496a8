package com.hp.cssi.security.gui;

import com.hp.cssi.security.LocalUserGroup;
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
import java.awt.event.KeyEvent;
import java.net.URL;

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

/**
 * Lists the realm's groups with their descriptions and offers Properties and Import actions. Both
 * actions stay disabled when the group list could not be loaded.
 */
public class GroupsListPanel
    extends HelpEnabledPanel
{
  private SessionToken          sessionToken     = null;
  private String                realm            = null;
  private JPanel                btnPanel         = new JPanel();
  private JPanel                topPanel         = new JPanel();
  private JLabel                labelGroups       = new JLabel();
  private JTable                groupsTable      = null;
  private JScrollPane           groupsScrollPane     = new JScrollPane();
  private GridBagLayout         gridBagLayout1   = new GridBagLayout();
  private JButton               btnProperties    = new JButton();
  private JButton               btnHELP          = new JButton();
  private JButton               btnImport        = new JButton();
  private GridBagLayout         gridBagLayout2   = new GridBagLayout();
  private Component             buttonSpacer;
  private SecurityAdministrationInterface sai = null;
  protected String              propertiesGeneralTabMapID = "";
  protected String              propertiesMemberTabMapID = "";
  protected String              propertiesMapID = "";
  protected String              importMapID = "";


  /**
   * Constructs a new GroupsListPanel using the specified client session token
   * and security realm.  If the user represented by the client session token
   * has permission to view groups then the groups are displayed in a table.
   * Otherwise, a control error message is placed in the table indicating
   * that access is denied.
   */
  public GroupsListPanel( SessionToken st, String r )
  {
    // Both fields must be set before jbInit, because building the table model calls the server
    // through getSAI with this realm and token.
    sessionToken = st;
    realm = r;
    
    try
    {
      // A failure here is only printed, so the panel can still be shown partly built.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    buttonSpacer = Box.createHorizontalStrut(8);
    this.setLayout( new BorderLayout() );
    topPanel.setLayout( gridBagLayout1 );
    labelGroups.setFont( new Font("Dialog", Font.BOLD, 11) );
    labelGroups.setText( "Groups" );

    // The table is built before setButtons because its model records whether loading the groups
    // succeeded, and that decides whether the buttons are enabled.
    groupsTable = buildTable();
    groupsScrollPane.getViewport().add( groupsTable, null );

    GroupsTableModel model = (GroupsTableModel)groupsTable.getModel();
    setButtons( model.userHasPriviledge );

    // An ipadx of 34 widens the label's minimum width by 34 pixels.
    topPanel.add( labelGroups,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(10, 10, 5, 10), 34, 0) );

    // Weights of 1.0 give all spare space to the scroll pane, so the label keeps its natural
    // height at the top.
    topPanel.add( groupsScrollPane,
                  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                         new Insets(0, 10, 10, 10), 0, 0) );
    
    add(topPanel, java.awt.BorderLayout.CENTER);
    add(btnPanel, java.awt.BorderLayout.SOUTH);
    this.setPreferredSize( new java.awt.Dimension( 400, 300 ) );
  }

  //------------------------------------------------------------------
  private JTable buildTable()
  {
    // Constructing the model fetches every group from the server on the calling thread.
    GroupsTableModel model = new GroupsTableModel( this );

    JTable table = new JTable( model );
    // Single selection matches the Properties action, which opens only one group.
    table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

    return table;
  }

  /**
   * Construct an ImageIcon object for the specified image.
   *
   * @param path is the path to file containing the icon image.
   * @param description is a description of the icon image.
   *
   * @return image icon object for specified image.
   */
  protected static ImageIcon createImageIcon(String path, String description)
  {
    // The path is resolved relative to this class's package, so "Help.gif" must sit beside
    // GroupsListPanel. A missing file gives null and a console message, not an exception.
    URL imgURL = GroupsListPanel.class.getResource( path );

    if( imgURL != null )
    {
      return new ImageIcon( imgURL, description );
    }
    else
    {
      System.err.println( "Couldn't find file: " + path);
      return null;
    }
  }

  //------------------------------------------------------------------
  protected void setButtons( boolean userHasPriviledge )
  {
    btnHELP.setMaximumSize( new Dimension( 22, 24 ) );
    btnHELP.setMinimumSize( new Dimension( 22, 24 ) );
    btnHELP.setPreferredSize( new Dimension( 22, 24 ) );
    btnHELP.setFocusPainted( false );
    btnHELP.setMargin( new Insets( 2, 14, 2, 14 ) );

    btnPanel.setToolTipText("");
    btnPanel.add( btnHELP,
                          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                 new Insets(10, 10, 10, 5), 0, 0) );

    // If the image is missing, img is null and the Help button shows no icon.
    ImageIcon img = createImageIcon( "Help.gif", "help icon" );
    btnHELP.setIcon( img );
    btnHELP.setMnemonic( KeyEvent.VK_H );
    btnHELP.addActionListener( getHelpActionListener() );
    btnHELP.setVisible( true );

    // Properties button
    btnProperties.setOpaque( true );
    btnProperties.setPreferredSize( new java.awt.Dimension( 77, 25 ) );
    btnProperties.setText( "Properties" );
    // T and M are letters in the labels "Properties" and "Import...", leaving H for Help.
    btnProperties.setMnemonic( KeyEvent.VK_T );
    btnProperties.addActionListener( new ActionListener()
        { public void actionPerformed( ActionEvent e ) { btnProperties_actionPerformed( e ); } } );

    // Import button
    btnImport.setOpaque( true );
    btnImport.setPreferredSize( new java.awt.Dimension( 77, 25 ) );
    btnImport.setText( "Import..." );
    btnImport.setMnemonic( KeyEvent.VK_M );
    btnImport.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { btnImport_actionPerformed( e ); } } );

    // Button panel
    btnPanel.setLayout( gridBagLayout2 );
    btnPanel.setMinimumSize( new java.awt.Dimension( 100, 30 ) );
    btnPanel.setPreferredSize( new java.awt.Dimension( 100, 30 ) );
    btnPanel.setMaximumSize( new java.awt.Dimension( 32767, 30 ) );
    // Adding a component already in this container removes it first, so the panel still appears
    // only once.
    add( btnPanel, java.awt.BorderLayout.SOUTH );
    btnPanel.add( btnProperties,
                          new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                 new Insets(10, 5, 10, 10), 0, 0) );
    btnPanel.add( btnImport,
                          new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                 new Insets(10, 5, 10, 5), 0, 0) );
    // The strut in column 1 has the only nonzero weightx, so it absorbs the spare width. Help
    // stays at the left, and Import and Properties are pushed to the right.
    btnPanel.add( buttonSpacer,
                          new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                 new Insets(10, 5, 10, 5), 0, 0) );
    add(topPanel, java.awt.BorderLayout.CENTER);

    // Disable buttons if user lacks priviledges.
    if( !userHasPriviledge )
    {
      // Disable buttons....
      btnImport.setEnabled( false );
      btnProperties.setEnabled( false );
    }
  }

  /** Display the dialog that shows the properties for the selected group */
  protected void btnProperties_actionPerformed( ActionEvent e )
  {
    // The view row equals the model row because no sorter is installed on this table.
    int row = groupsTable.getSelectedRow();
    if( row != -1 )
    {
      // Column 0 holds the group name. After a failed load it holds the "Access denied" text, but
      // this button is then disabled.
      String groupName = (String)groupsTable.getValueAt( row, 0 );

      // Open a properties dialog for the selected group
      GroupPropertiesDialog dlg = null;
      try
      {
        // Any exception while creating the dialog is reported to the user, and no dialog is shown.
        dlg = new GroupPropertiesDialog( JOptionPane.getFrameForComponent( this ), true, sessionToken, realm, groupName );
      }
      catch( Exception ex )
      {
        ex.printStackTrace();
        JOptionPane.showMessageDialog( this, "Unable to retreive properties for " + groupName, "Server Error", JOptionPane.ERROR_MESSAGE );
        return;
      }
      // The dialog inherits this panel's help location and map ids. hasHelp() is recomputed from
      // the panel's doc base and file.
      dlg.setHelpDocBase( getHelpDocBase() );
      dlg.setHelpFile( getHelpFile() );
      dlg.setGeneralTabMapId( getPropertiesGeneralTabMapId() );
      dlg.setMemberTabMapId( getPropertiesMemberTabMapId() );
      dlg.setHasHelp( hasHelp() );
      dlg.show();
    }
    else
    {
      JOptionPane.showMessageDialog( this, "Please select an item to view its properties.", "View Properties", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  /** Display the dialog that assists in importing user accounts */
  void btnImport_actionPerformed( ActionEvent e )
  {
    // Unlike Properties, this needs no selected row.
    ImportUserAccountsDialog dlg = new ImportUserAccountsDialog( JOptionPane.getFrameForComponent( this ), sessionToken, realm );
    dlg.setHelpDocBase( getHelpDocBase() );
    dlg.setHelpFile( getHelpFile() );
    dlg.setHelpMapId( getImportMapId() );
    dlg.setHasHelp( hasHelp() );
    dlg.show();
  }

  /** Set the map id used for help in the import dialog */
  public void setImportMapId( String id )
  {
    importMapID = id;
  }

  /** Get the map id used for help in the import dialog */
  public String getImportMapId()
  {
    return importMapID;
  }

  //------------------------------------------------------------------
  protected SecurityAdministrationInterface getSAI()
      throws ClientLoginDeniedException, com.hp.cssi.security.SecurityException
  {
    // Obtain the admin interface once and reuse it
    if( sai == null )
    {
      // The interface is fetched once and cached. If the call throws, sai stays null and the next
      // call tries again.
      sai = SecurityClient.getAdministrationInterface( realm, sessionToken );
    }

    return sai;
  }

  //------------------------------------------------------------------
  static class GroupsTableModel
      extends AbstractTableModel
  {
    String[]      columnNames;
    Object[][]    data;
    boolean       userHasPriviledge;
    private final GroupsListPanel groupsListPanel;

    public GroupsTableModel( GroupsListPanel groupsListPanel )
    {
      this.groupsListPanel = groupsListPanel;
      columnNames = null;
      data = null;
      userHasPriviledge = false;

      // The flag becomes true only after every group and description has loaded. Any exception,
      // not only a security failure, replaces the whole table with a single "Access denied" cell
      // and discards rows already filled.
      try
      {
        // Set up columns that we're going to display
        columnNames = new String[] { "Name",
                                     "Description" };

        // Obtain the groups that we'll use for our rows
        SecurityAdministrationInterface sai = groupsListPanel.getSAI();
        // One getGroups call is followed by one getGroup call per name, so N groups cost N+1
        // server calls. Rows keep the order returned by getGroups.
        String[] groupNames = sai.getGroups( groupsListPanel.sessionToken );

        // Allocate the number of rows
        data = new Object[ groupNames.length ][ 2 ];

        // Fill in each row (list of groups)
        for( int i = 0; i < groupNames.length; ++i )
        {
          data[ i ][ 0 ] = groupNames[ i ];
          LocalUserGroup group = sai.getGroup( groupsListPanel.sessionToken, groupNames[ i ] );
          data[ i ][ 1 ] = group.desc();
        }

        // User has priviledge (no security exception)
        userHasPriviledge = true;
      }
      catch( Exception ex )
      {
        // Display a security exception message
        columnNames = new String[] { "Security Error" };

        // Allocate the number of rows
        data = new Object[ 1 ][ 1 ];

        // Fill whole table with access denied message
        data[ 0 ][ 0 ] = "Access denied";

        // User has no priviledge (security exception caught)
        userHasPriviledge = false;
      }
    }

    /**
     * The GroupsListPanel calls this to determine if it should disable
     * its buttons or not.
     */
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

    public String getColumnName( int col )
    {
      return columnNames[ col ];
    }

    public Object getValueAt( int row, int col )
    {
      return data[ row ][ col ];
    }

    public Class getColumnClass( int c )
    {
      return getValueAt( 0, c ).getClass();
    }

    public boolean isCellEditable( int row, int col )
    {
      // We want the table to be non-editable
      return false;
    }
  }

  /** Set the map id used to display the group properties general tab */
  public void setPropertiesGeneralTabMapId( String id )
  {
    propertiesGeneralTabMapID = id;
  }

  /** Get the map id used to display the group properties general tab */
  public String getPropertiesGeneralTabMapId()
  {
    return propertiesGeneralTabMapID;
  }

  /** Set the map id used to display the group properties members tab */
  public void setPropertiesMemberTabMapId( String id )
  {
    propertiesMemberTabMapID = id;
  }

  /** Get the map id used to display the group properties members tab */
  public String getPropertiesMemberTabMapId()
  {
    return propertiesMemberTabMapID;
  }
}
