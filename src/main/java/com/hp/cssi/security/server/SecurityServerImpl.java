/*
 * Runs the realm's security service. login checks a name and password against the local account
 * store and returns a SessionToken that carries the access token and a ServiceTicket. The ticket
 * holds a freshly made DESede session key and expires eight hours after logon. getAdminInterface
 * hands every caller the same administration object, created on first request from the key given
 * to the constructor. changePassword recovers the caller's account from the session token and
 * replaces the stored password only when the current one matches.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.AccessToken;
import com.hp.cssi.security.EncryptionKey;
import com.hp.cssi.security.LocalAccountManager;
import com.hp.cssi.security.LocalEncryptionProvider;
import com.hp.cssi.security.LocalSecurityManager;
import com.hp.cssi.security.LocalTicketManager;
import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.SecurityConfiguration;
import com.hp.cssi.security.SecurityException;
import com.hp.cssi.security.ServiceTicket;
import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.ClientLoginDeniedException;

import java.rmi.RemoteException;

/** The security service.  It is not exported here: RmiSecurityServer and the
    Jcore component bind it and export it with the keyed socket factories,
    and SecurityServerImpl_Stub is its stub.
*/
public class SecurityServerImpl implements SecurityServerInterface
{
	/**
	 * Added to the logon time to give the ticket's expiry, in milliseconds (28,800,000).
	 */
	private static final long SESSION_LIFETIME_MS = 60L * 60L * 8L * 1000L; // 8 hours

	private EncryptionKey _key;
	/**
	 * Created on the first getAdminInterface call; that method is synchronized, so concurrent
	 * first calls still share one object.
	 */
	private SecurityAdministrationImpl _admin = null;

	public SecurityServerImpl(EncryptionKey key) throws RemoteException
	{
		_key = key;
	}

	public String realm() throws RemoteException
	{
		return SecurityConfiguration.realm();
	}

	/**
	 * Returns the request string unchanged.
	 */
	public String echo(String request) throws RemoteException
	{
		return request;
	}

	public String requestTicket(String request) throws RemoteException
	{
		return LocalTicketManager.requestTicket(request);
	}

	/**
	 * Any SecurityException from logon or token building reaches the client as a
	 * ClientLoginDeniedException carrying the original exception's text.
	 */
	public SessionToken login(String username, String passwd) throws RemoteException, ClientLoginDeniedException
	{
		System.out.println("SecurityServerImpl.login: " + username);
		try {
			AccessToken token = LocalSecurityManager.logonUser(username, passwd);
			// the session key in key-data form, as tickets carry it, so that the token's
			// text form (SessionToken.encodeAsString) holds only the classes it allows
			EncryptionKey sessionKey = new EncryptionKey("DESede", new EncryptionKey("DESede").toByteArray());
			// The ticket names this realm and the logged-on account, and expires
			// SESSION_LIFETIME_MS after now.
			ServiceTicket ticket = new ServiceTicket(realm(), token.account(),
								System.currentTimeMillis() + SESSION_LIFETIME_MS, sessionKey);
			return new SessionToken(realm(), ticket, token, new LocalEncryptionProvider(),
								SecurityConfiguration.serverPrivateKey());
		} catch (SecurityException ex)
		{
			throw new ClientLoginDeniedException(ex.toString());
		}
	}

	public synchronized SecurityAdministrationInterface getAdminInterface(SessionToken st) throws RemoteException, SecurityException
	{
		if (_admin == null)
			_admin = new SecurityAdministrationImpl(_key);
		return _admin;
	}

	/**
	 * Recovers the access token with the server's private key and reads the account with the
	 * system access token. The current password must match exactly before the new one is stored.
	 */
	public void changePassword(SessionToken st, String currpasswd, String newpasswd) throws RemoteException, SecurityException
	{
		AccessToken at = st.accessToken(new LocalEncryptionProvider(),
							SecurityConfiguration.serverPrivateKey());
		System.out.println("SecurityServerImpl.changePassword: " + at.account());
		LocalAccountManager lam = new LocalAccountManager();
		LocalUserAccount lua = lam.getUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN, at.account());
		if (!lua.password().equals(currpasswd))
			throw new SecurityException("The current password is not correct");
		lua.setPassword(newpasswd);
		lam.updateUserAccount(LocalSecurityManager.SYSTEM_ACCESS_TOKEN, lua);
	}
}
