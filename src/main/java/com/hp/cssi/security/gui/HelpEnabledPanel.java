/*
 * Loads a JavaHelp help set from a base URL and a file name, wraps it in a broker and shows
 * context help for the focused component when the shared help listener fires. The chain runs
 * btnHELP_actionPerformed, then getHelpBroker, then getHelpSet, so the doc base and file must be
 * set before the first help request. A loaded help set and a created broker are cached from then
 * on. hasHelp recomputes its flag from the doc base and file on every call.
 */
package com.hp.cssi.security.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel base class that supports displaying contextual help information.
 */
public class HelpEnabledPanel
    extends JPanel
{
  protected ActionListener      helpActionListener;
  protected String              helpMapId;

  /** Key under which a help map id may be stored */
  public static final String HELP_MAP_ID_KEY = "HELP_MAP_ID_KEY";
  protected HelpSet             helpSet;
  protected DefaultHelpBroker   helpBroker;
  protected String              helpFile;
  protected URL                 helpDocBase;

  protected boolean             cancelled = true;
  protected boolean             onScreen;
  protected boolean             hasHelp = false;


  /**
   * Constructs a new HelpEnabledPanel with null for the base url for the help documents, and the help file.
   */
  public HelpEnabledPanel()
  {
    super();
  }


  /**
   * Constructs a new HelpEnabledPanel with the base url and help file name for the help documents.
   */
  public HelpEnabledPanel( URL helpDocBase, String helpFile )
  {
    super();
    this.helpDocBase = helpDocBase;
    this.helpFile = helpFile;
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
  protected ActionListener getHelpActionListener()
  {
    // Built once and reused, so every button given this listener shares the same instance.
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
    // Null means no help set could be loaded; getHelpSet has already reported why, so nothing more
    // is shown.
    HelpBroker hb = getHelpBroker();
    if( hb == null )
    {
      return;
    }
    ActionListener cshDisplay = new CSH.DisplayHelpFromFocus( hb );
    cshDisplay.actionPerformed( e );

    // After the focus-based topic is shown, a non-empty map id switches the viewer to that fixed
    // topic instead.
    if( (getHelpMapID() != null) && (getHelpMapID().length() > 0) )
    {
      getHelpBroker().setCurrentID( getHelpMapID() );
    }
  }

  protected HelpBroker getHelpBroker()
  {
    if( helpBroker == null )
    {
      HelpSet helpS = getHelpSet();
      if( helpS == null )
      {
        return null;
      }

      helpBroker = new DefaultHelpBroker( helpS );
    }

    // These run on every call, not only when the broker is created, so each help request shows the
    // help window again.
    helpBroker.initPresentation();
    helpBroker.setDisplayed( true );
    return helpBroker;
  }

  protected String getHelpMapID()
  {
    // An empty id is treated the same as an unset one, so callers only need to test for null.
    if( (helpMapId != null) && (helpMapId.length() > 0) )
    {
      return this.helpMapId;
    }
    else
    {
      return null;
    }
  }

  protected Window getActivationWindow( Component startComponent )
  {
    Window window = null;

    // A Window passed in is returned as is; otherwise the nearest enclosing Window is found, or
    // null if the component is not inside one.
    if( startComponent instanceof Window )
    {
      window = (Window)startComponent;
    }
    else
    {
      window = (Window)SwingUtilities.getAncestorOfClass( Window.class, startComponent );
    }

    return window;
  }

  protected URL getHelpDocBase()
  {
    return this.helpDocBase;
  }

  protected String getHelpFile()
  {
    return this.helpFile;
  }

  public HelpSet getHelpSet()
  {
    URL hsURL = null;

    // A failed load leaves helpSet null, so the next request tries again and may report the error
    // again.
    if( helpSet == null )
    {
      // Locate the help set file.
      try
      {
        // The file name resolves against the base, e.g. base "file:/docs/" with "help.hs" gives
        // "file:/docs/help.hs"; with a null base a name that has no protocol throws
        // MalformedURLException.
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

  public void setHelpDocBase( URL url )
  {
    helpDocBase = url;
  }

  public void setHelpFile( String fileName )
  {
    helpFile = fileName;
  }

  public boolean hasHelp()
  {
    // A file name needs at least four characters, e.g. "a.hs" passes and "x.h" fails; the result
    // overwrites any value from setHasHelp.
    if( (getHelpDocBase() == null) || (getHelpFile() == null) || (helpFile.length() <= 3) )
    {
      hasHelp = false;
    }
    else
    {
      hasHelp = true;
    }

    return hasHelp;
  }

  public void setHasHelp( boolean status )
  {
    // This value lasts only until the next hasHelp call recomputes it.
    hasHelp = status;
  }
}
