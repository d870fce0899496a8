package com.hp.cssi.security.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialog base class that supports displaying contextual help information.
 */
public class HelpEnabledDialog
    extends JDialog
{
  protected ActionListener      helpActionListener;
  protected String              helpMapId;

  /** Key under which a help map id may be stored */
  public static final String HELP_MAP_ID_KEY = "HELP_MAP_ID_KEY";
  protected HelpSet             helpSet;
  protected DefaultHelpBroker   helpBroker;
  protected String              helpFile;
  protected URL                 helpDocBase;

  /**
   * This starts true, so a dialog closed without being processed reads as cancelled. isfinished
   * returns the inverse.
   */
  protected boolean             cancelled = true;
  protected boolean             onScreen;
  protected boolean             hasHelp = false;

  /**
   * Creates a non-modal dialog with no title attached to no owner.
   */
  public HelpEnabledDialog()
  {
    super();
    setModal( false );
  }

  /**
   * Creates a non-modal dialog with the specified title and owner.
   */
  public HelpEnabledDialog( Component owner, String title )
  {
    // getFrameForComponent also accepts a null owner and then falls back to Swing's shared root
    // frame.
    super( JOptionPane.getFrameForComponent( owner ), title );
    setModal( false );
  }

  /**
   * Creates a dialog with the specified title, owner, and modality.
   */
  public HelpEnabledDialog( Frame owner, String title, boolean modal )
  {
    super( owner, title, modal );
  }

  /**
   * Set the help map id displayed when help is requested
   */
  public void setHelpMapId( String id )
  {
    helpMapId = id;
  }

  /**
   * Returns the listener that displays help, creating it on first use
   */
  public ActionListener getHelpActionListener()
  {
    // The listener is created once, so every caller gets the same instance and can later remove it
    // again.
    if( helpActionListener == null )
    {
      helpActionListener = new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          btnHELP_actionPerformed( e );
        }
      };
    }

    return helpActionListener;
  }

  public void btnHELP_actionPerformed( ActionEvent e )
  {
    HelpBroker hb = getHelpBroker();
    // Without a help set nothing happens. The user sees only whatever error getHelpSet reported.
    if( hb == null )
    {
      return;
    }
    ActionListener cshDisplay = new CSH.DisplayHelpFromFocus( hb );

    this.setFocusable( true );
    cshDisplay.actionPerformed( e );

    // Help is shown first for the focused component. A non-empty map id then replaces that topic.
    if( (getHelpMapId() != null) && (getHelpMapId().length() > 0) )
    {
      getHelpBroker().setCurrentID( getHelpMapId() );
    }
  }

  protected HelpBroker getHelpBroker()
  {
    // The broker is built once, but every call initialises the presentation and displays the help
    // window.
    if( helpBroker == null )
    {
      HelpSet helpS = getHelpSet();
      if( helpS == null )
      {
        return null;
      }

      helpBroker = new DefaultHelpBroker( helpS );
    }

    helpBroker.initPresentation();
    helpBroker.setDisplayed( true );
    return helpBroker;
  }

  public HelpSet getHelpSet()
  {
    URL hsURL = null;

    // A failed load leaves helpSet null, so the next request retries and may show the error again.
    if( helpSet == null )
    {
      // Locate the help set file.
      try
      {
        // With a null doc base, a relative file name throws MalformedURLException, which is only
        // logged to the console. Other failures, such as an unreadable help set, show an error
        // dialog.
        hsURL = new URL( getHelpDocBase(), getHelpFile() );
        helpSet = new HelpSet( null, hsURL );
      }
      catch( MalformedURLException ex )
      {
        System.out.println( "Could not find online help document base path sepecified: " + String.valueOf( getHelpDocBase() ) + ":" + getHelpFile() );
        helpSet = null;
      }
      catch( Exception ex )
      {
        String message = "Could not find online help at " + String.valueOf( getHelpDocBase() ) + ":" + getHelpFile();
        JOptionPane.showMessageDialog( null, message, "Help Error", JOptionPane.ERROR_MESSAGE );
        helpSet = null;
      }
    }

    return helpSet;
  }

  protected URL getHelpDocBase()
  {
    return this.helpDocBase;
  }

  public String getHelpFile()
  {
    return this.helpFile;
  }

  public String getHelpMapId()
  {
    // An empty id is returned as null, so callers need only a null check.
    if( (helpMapId != null) && (helpMapId.length() > 0) )
    {
      return this.helpMapId;
    }
    else
    {
      return null;
    }
  }

  public void setHelpDocBase( URL url )
  {
    helpDocBase = url;
  }

  public void setHelpFile( String fileName )
  {
    helpFile = fileName;
  }

  /**
   * Children should override this method to gather this dialog's data for display.
   */
  protected void initialize() throws Exception
  {
  }

  /**
   * This is just to provide a method that is used to determine if this
   * is the first time we need to paint the window on the screen. This
   * is needed because an addNotify isn't sufficient as things aren't
   * initialized when it is called.
   */
  protected boolean isOnScreen()
  {
    return onScreen;
  }

  public void paint( Graphics g )
  {
    super.paint( g );
    // windowFirstAppeared runs once per show(), after the first paint has drawn the contents,
    // because show() resets the flag.
    if( !isOnScreen() )
    {
      // Callback for derived classes to respond to
      windowFirstAppeared();
      setOnScreen( true );
    }
  }

  /**
   * Center the window over its owner, or over the screen
   */
  public void positionOnScreen()
  {
    Point parentTopLeft;
    Dimension parentSize;
    Dimension dlgSize;
    Point dlgPos;

    // Get owner bounds if the owner exists and is showing. Otherwise
    // just use the screen itself as the parent

    if( (getOwner() != null) && getOwner().isShowing() )
    {
      parentTopLeft = getOwner().getLocationOnScreen();
      parentSize = getOwner().getSize();
    }
    else
    {
      parentTopLeft = new Point( 0, 0 );
      parentSize = Toolkit.getDefaultToolkit().getScreenSize();
    }


    // Example: an owner at (100,50) sized 800x600 and a 400x300 dialog give a location of
    // (300,200). The clamping affects only this calculation, not the dialog's actual size, so an
    // oversized dialog is placed at the owner's top-left corner.
    dlgSize = getSize();

    // Limit the dialog size to the parent size.
    if( dlgSize.height > parentSize.height )
    {
      dlgSize.height = parentSize.height;
    }

    if( dlgSize.width > parentSize.width )
    {
      dlgSize.width = parentSize.width;
    }


    // Use parent screen size relative
    dlgPos = new Point( parentTopLeft.x + ((parentSize.width - dlgSize.width) / 2),
                                      parentTopLeft.y + ((parentSize.height - dlgSize.height) / 2) );

    // Move the dialog to the centered position
    setLocation( dlgPos.x, dlgPos.y );
  }

  /** Set if the window appeared on the screen has been painted for the first time. */
  protected void setOnScreen( boolean newOnScreen )
  {
    onScreen = newOnScreen;
  }

  /**
   * There is a slight delay between calling show and the dialog's paint method
   * being called so we set a flag that causes a windowFirstAppeared() call whenever
   * paint is called for the first time.
   */
  public void show()
  {
    // Set the flag to indicate the window has not been displayed yet
    setOnScreen( false );

    // Pack the window
    pack();

    // Position the window on the screen
    positionOnScreen();

    // Packing and positioning happen before display, so the window appears centred at its packed
    // size.
    // Display the window
    super.show();
  }

  /** Can be overriden by derived class to respond to initial display on the screen. */
  protected void windowFirstAppeared()
  {
  }

  // Called by client setting flag to indicate screen has already been finished
  public void setCancelled( boolean newCancelled )
  {
    cancelled = newCancelled;
  }

  // Called by client to see if the screen has already been processed
  public boolean isfinished()
  {
    return !isCancelled();
  }

  // Return true if this screen has not been processed
  public boolean isCancelled()
  {
    return cancelled;
  }

  public boolean hasHelp()
  {
    return hasHelp;
  }

  public void setHasHelp( boolean status )
  {
    hasHelp = status;
  }

}
