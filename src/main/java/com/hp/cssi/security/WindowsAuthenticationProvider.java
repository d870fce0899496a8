/*
 * Authenticates an account name and password through a JAAS LoginContext and turns the resulting
 * Windows group principals into an AccessToken of local group names. logonUser stores the
 * credentials in two fields and then creates the LoginContext with this object as its
 * CallbackHandler, so handle answers the login module's name and password prompts from those
 * fields; the fields must be set before login runs. Ticket-based logon is refused with
 * AuthenticationException.
 */
package com.hp.cssi.security;

import com.sun.security.auth.NTSidGroupPrincipal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class WindowsAuthenticationProvider 
	implements AuthenticationProvider, SecurityConstants, CallbackHandler
{
	private String _accountName;
	private String _password;
	
 	public String description()
 	{
 	   	return "Windows Authentication Provider";
 	}

    /**
     * Called by the login module during lc.login(): text messages are printed by type, name and
     * password prompts are answered from the stored fields, and any other callback kind is
     * rejected with UnsupportedCallbackException.
     */
    public void handle(Callback [] callbacks)
        throws java.io.IOException, UnsupportedCallbackException
    {
        for (int i = 0; i < callbacks.length; i++)
        {
            if (callbacks[i] instanceof TextOutputCallback)
            {
                TextOutputCallback toc = (TextOutputCallback) callbacks[i];
                switch (toc.getMessageType())
                {
                    case TextOutputCallback.INFORMATION:
                        System.out.println(toc.getMessage());
                        break;
                    case TextOutputCallback.WARNING:
                        System.err.println("WARNING: " + toc.getMessage());
                        break;
                    case TextOutputCallback.ERROR:
                        System.err.println("ERROR: "+ toc.getMessage());
                        break;
                    default:
                        // An unknown message type aborts with IOException rather than being
                        // ignored.
                        throw new IOException("Unsupported message type: " +
                                               toc.getMessageType());
                }
            }
            else if (callbacks[i] instanceof NameCallback)
            {
                NameCallback nc = (NameCallback) callbacks[i];
                nc.setName(_accountName);
            }
            else if (callbacks[i] instanceof PasswordCallback)
            {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                    // PasswordCallback takes a char array, so the stored password string is copied
                    // into a new one.
                    char c[] = new char[_password.length()];
                    _password.getChars(0, _password.length(), c, 0);
                    pc.setPassword(c);
             }
             else
             {
                 throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
             }
        }
    }

    /**
     * Checks the JAAS configuration property, then logs in under the entry named by
     * SecurityConfiguration.jaasWinAuthTag. A failure to create the context and a failed login
     * both become AuthenticationException carrying this provider's description and the account
     * name.
     */
    public AccessToken logonUser(String accountName, String password)
    	throws AuthenticationException
    {
    	// Must be set before the LoginContext logs in, because handle reads these fields when the
    	// module asks for credentials.
    	_accountName = accountName;
    	_password = password;
    	
        _verifyConfiguration();
        
        LoginContext lc = null;
        try { lc = new LoginContext(SecurityConfiguration.jaasWinAuthTag, this); }
            catch (LoginException le)
            {
                System.err.println("Cannot create LoginContext. " + le.getMessage());
        				throw new AuthenticationException(this.description(), accountName);
            }
           
            try { lc.login(); }
                catch (LoginException le)
                {
                    System.err.println("Authentication failed: " + le.getMessage());
        				    throw new AuthenticationException(this.description(), accountName);
                }
 
                Subject subject = lc.getSubject();

			String [] groups = _mapWindowsGroups(subject);

			return new AccessToken(accountName, groups);
    }

	public AccessToken logonUser(Ticket ticket)
		throws AuthenticationException
	{
		System.err.println("Tickets not supported");
		throw new AuthenticationException(this.description(), ticket.clientName());
	}
    
  private void _verifyConfiguration()
  	throws AuthenticationException
  {
		// LoginContext needs a JAAS configuration, so a missing property fails here with a direct
		// message before any login attempt.
		String cfgprop = System.getProperty("java.security.auth.login.config");
		if (cfgprop == null)
		{
			System.err.println(
				"The system property: java.security.auth.login.config has not been set");
        				throw new AuthenticationException(this.description(), null);
		}
	}
	
  /**
   * Scans the subject's NTSidGroupPrincipal entries for one whose string form contains start; with
   * end null that match is enough, otherwise the string must also end with end, and an empty set
   * returns false.
   */
  private boolean _hasGroup(Subject subject, String start, String end)
  {
		Set s = subject.getPrincipals(NTSidGroupPrincipal.class);
	     
		Iterator it = s.iterator();
		
		while (it.hasNext())
		{
			NTSidGroupPrincipal p = (NTSidGroupPrincipal)it.next();
			String name = p.toString();
			
			if (name.indexOf(start) >= 0)
			{
				if (end == null)
					return true;
				if (name.endsWith(end))
					return true;
			}
		}
		return false;
	}

	/**
	 * The everyone group is always added, and users and admins are added only when a principal
	 * containing the matching SID is found, so the result has one to three entries.
	 */
	private String [] _mapWindowsGroups(Subject subject)
	{
		ArrayList al = new ArrayList(5);
		
		al.add(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP.fullName());
		
		// any users
		// all that we care about is that they are "users" and don't care about 
		// what kind of specific user they are.
		if (_hasGroup(subject, "S-1-5-32-545", null)) 
			al.add(LocalSecurityAccounts.BUILTIN_USERS_GRP.fullName());
		
		// admins
		if (_hasGroup(subject, "S-1-5-32-544", null)) 
			al.add(LocalSecurityAccounts.BUILTIN_ADMINS_GRP.fullName());
		
		return (String[])al.toArray(new String[0]);
	}
}
