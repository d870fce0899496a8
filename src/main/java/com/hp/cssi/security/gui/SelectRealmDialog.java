/*
 * Shows a modal dialog in which the user picks or types the name of a security realm, then reports
 * which button closed it and the chosen text. A caller constructs it, and jbInit builds the
 * widgets right away. The caller then fills the combo box with setRealmList and calls showDialog,
 * which centers the window and blocks until a handler disposes it. Afterwards it reads
 * getButtonPressed and getRealm. OK, or Enter in the editable combo box, closes the dialog only
 * when the realm text is non-empty, while Cancel records CANCEL_BUTTON. The Help button uses the
 * inherited help listener when hasHelp() is true at construction; otherwise it shows helpMessage
 * in a message box.
 */
package com.hp.cssi.security.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectRealmDialog extends HelpEnabledDialog
{
	public static int OK_BUTTON = 1, CANCEL_BUTTON = 2;
	
	/**
	 * Stays 0 until the OK or Cancel handler sets it, so 0 after showDialog means neither of them
	 * closed the dialog.
	 */
	private int btnPressed = 0;
	JPanel outerPanel = new JPanel();
	JLabel labelDescription = new JLabel();
	JLabel labelRealm = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JComboBox comboRealm = new JComboBox();
	JPanel buttonPanel = new JPanel();
	JButton btnOK = new JButton();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JButton btnCANCEL = new JButton();
	JButton btnHELP = new JButton();
	Component buttonSpacer;
	Component topFiller;
	Component bottomFiller;
	BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Read at click time, so setHelpMessage and setHelpMessageTitle take effect whenever they are
     * called before the click.
     */
    protected String helpMessage = "Help is not currently available.";
    protected String helpMessageTitle = "Help";
    
	public SelectRealmDialog(Frame frame, String title, boolean modal)
	{
		super (frame, title, modal);
		// Builds the widgets at once; jbInit also forces modal mode and the "Realm Login" title
		// over the arguments given here.
		jbInit();
	}

	public SelectRealmDialog()
	{
		this (null, "", true);
	}
	/**
	 * Sets the list of realms displayed in the combo box of realms
	 * 
	 * @param realms List of realm names that will be viewable when the user pulls
	 * down the combo box.
	 */
	public void setRealmList (String[] realms)
	{
		// Appends to entries already present, so a second call lists each name again.
		for (int i = 0; i< realms.length; i++)
		{
			comboRealm.addItem (realms[i]);
		}
	}
	/**
	 * Makes the dialog visible on the user's screen.
	 */
	public void showDialog()
	{
		// Centers on the screen of this dialog's graphics configuration: a 1920x1080 screen at
		// (0,0) and a 400x150 dialog give (760, 465). Adding screenBounds.x and y keeps the dialog
		// on a screen that does not start at the origin.
		Rectangle screenBounds = getGraphicsConfiguration().getBounds();
		Rectangle dialogBounds = getBounds();
		
		setLocation(screenBounds.x + (screenBounds.width - dialogBounds.width)/2,
						screenBounds.y + (screenBounds.height - dialogBounds.height)/2);
		// For a modal dialog this blocks until the dialog is disposed, as the OK and Cancel
		// handlers do, so the result can be read right after showDialog returns.
		show();
	}
	/**
	 * Returns a constant that indicates which button the user pushed to close the dialog.
	 * 
	 * @return {@link #OK_BUTTON}, {@link #CANCEL_BUTTON}
	 */
	public int getButtonPressed()
	{
		return btnPressed;
	}

	/**
	 * If {@link #showDialog} returns normally with {@link #getButtonPressed} = {@link #OK_BUTTON},
	 * this method will return the name of the realm that the user wants to login to.
	 * 
	 * @return The name of the realm that the user wants to login to.
	 */
	public String getRealm()
	{
		// With the editable combo box this is either a listed realm or the typed text, or null
		// when there is neither.
		return (String) comboRealm.getSelectedItem();
	}

	/**
	 * Build the GUI using the Swing API.
	 */
	private void jbInit()
	{
		topFiller = Box.createGlue();
		bottomFiller = Box.createGlue();

		outerPanel.setLayout(gridBagLayout1);
		labelDescription.setText("Enter the security realm (that is, domain) you'd like to log into.");
		labelRealm.setText("Realm: ");
		this.setModal(true);
		this.setTitle("Realm Login");
		this.getContentPane().setLayout(borderLayout1);
		outerPanel.setPreferredSize(new Dimension(320, 110));
		outerPanel.setToolTipText("");
		outerPanel.setMinimumSize(new Dimension(320, 110));
		// Editing lets the user enter an unlisted realm; the listener below sends the combo's
		// events to the OK handler, which acts only on Enter.
		comboRealm.setEditable(true);
		comboRealm.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
			    btnOK_actionPerformed(e);
			}
		});
		btnOK.setText("OK");
		btnOK.setMaximumSize(new Dimension(67, 23));
		btnOK.setMinimumSize(new Dimension(67, 23));
		btnOK.setPreferredSize(new Dimension(67, 23));
		btnOK.setMnemonic('K');
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnOK_actionPerformed(e);
			}
		});
		buttonPanel.setLayout(gridBagLayout2);
		btnHELP.setText("Help");
		btnHELP.setMaximumSize(new Dimension(67, 23));
		btnHELP.setMinimumSize(new Dimension(67, 23));
		btnHELP.setOpaque(true);
		btnHELP.setPreferredSize(new Dimension(67, 23));
		btnHELP.setFocusPainted(false);
		btnHELP.setMnemonic('0');
		btnHELP.setRolloverEnabled(false);
        // hasHelp() is checked once here, at construction, to choose which listener the Help
        // button gets.
        if (hasHelp()) {
            btnHELP.addActionListener(getHelpActionListener());
            btnHELP.setVisible(true);
        }
        else {
            btnHELP.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e){
					btn_NO_HELP_actionPerformed(e);
				}
			});
        }
		btnCANCEL.setText("Cancel");
		btnCANCEL.setMaximumSize(new Dimension(67, 23));
		btnCANCEL.setMinimumSize(new Dimension(67, 23));
		btnCANCEL.setOpaque(true);
		btnCANCEL.setPreferredSize(new Dimension(67, 23));
		btnCANCEL.setMnemonic('C');
		btnCANCEL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			    btnCANCEL_actionPerformed(e);
			}
		});
		buttonSpacer = Box.createGlue();
		buttonPanel.add(btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0,
				5), 0, 0));
		buttonPanel.add(btnCANCEL, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		buttonPanel.add(btnHELP, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0),
			0, 0));
		// Three rows: the description across both columns, then the label beside the combo box,
		// which takes spare width through weightx 1.0, then the button panel anchored east.
		outerPanel.add(labelDescription, new GridBagConstraints(0, 0, 2, 1, 1.0
																		  , 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10,
				10), 0, 0));
		outerPanel.add(labelRealm, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		outerPanel.add(comboRealm, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0,
				10), 0, 0));
		outerPanel.add(buttonPanel, new GridBagConstraints(1, 2, 2, 1, 0.0
				, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 0,
				10), 0, 0));
		this.getContentPane().add(outerPanel, BorderLayout.CENTER);
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(String path, String description) {
		// Class.getResource resolves a relative path against this class's package directory.
		URL imgURL = SelectRealmDialog.class.getResource(path);
		if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	//Handle button actions
	void btnCANCEL_actionPerformed(ActionEvent anEvent){
		// Stored before dispose() so getButtonPressed reports the cancel once showDialog returns.
		btnPressed = CANCEL_BUTTON;
		dispose();
	}
	/**
	 * A JButton's action command defaults to its text, here "OK", and an editable JComboBox sends
	 * "comboBoxEdited" on Enter in its editor; other commands, such as "comboBoxChanged" from
	 * picking a list item, are ignored.
	 */
	void btnOK_actionPerformed(ActionEvent anEvent){
		//If the user pressed enter in the editable combobox, the action listener is generated, simulate
		//pressing of the OK button
		if (anEvent.getActionCommand().equals("OK")
			|| anEvent.getActionCommand().equals("comboBoxEdited"))
		{
			String realm = getRealm();
			// An empty realm shows an error and keeps the dialog open with btnPressed unchanged,
			// so the user can correct it.
			if (realm == null || realm.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Realm field may not be empty",
														"Data Error",
														JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				btnPressed = OK_BUTTON;
				dispose();
			}
		}
	}

	public void btn_NO_HELP_actionPerformed(ActionEvent e)
    {
        // Reached only when hasHelp() was false at construction; shows the current message and
        // title fields.
        JOptionPane.showMessageDialog(this, 
        		getHelpMessage(), 
        		getHelpMessageTitle() , 
        		JOptionPane.INFORMATION_MESSAGE);
	}

    public void setHelpMessage(String newMessage) 
    {
        helpMessage = newMessage;
    }

    public void setHelpMessageTitle(String newMessageTitle) 
    {
        helpMessageTitle = newMessageTitle;
    } 

    public String getHelpMessage() 
    {
        return helpMessage;
    }

    public String getHelpMessageTitle() 
    {
        return helpMessageTitle;
    } 
}
