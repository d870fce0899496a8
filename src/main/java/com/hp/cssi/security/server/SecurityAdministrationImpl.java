package com.hp.cssi.security.server;

import com.hp.cssi.security.AccessToken;
import com.hp.cssi.security.EncryptionKey;
import com.hp.cssi.security.LocalAccountManager;
import com.hp.cssi.security.LocalEncryptionProvider;
import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.LocalUserGroup;
import com.hp.cssi.security.SecurityConfiguration;
import com.hp.cssi.security.SecurityException;
import com.hp.cssi.security.SessionToken;
import com.hp.jcore.framework.JCoreUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.Arrays;

/** A class that implements the local security admistration RMI Interface
*/
public class SecurityAdministrationImpl implements SecurityAdministrationInterface
{
	/** The name of the rmi service
	 */
	public static final String RMI_SERVICE_NAME = "CSSISecurityAdminService";

	private LocalAccountManager 	_lam = null;

	/** Constructor
	 */
	public SecurityAdministrationImpl(EncryptionKey key) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.SecurityAdministrationImpl");
		_lam = new LocalAccountManager();

		JCoreUnicastRemoteObject.exportObject(this,0,new SecureClientSocketFactory(key),
										 			 new SecureServerSocketFactory(key));		
	}

	/** Method to get the list of existing user accounts
	 *  returns an array of Strings each of which is the account name of an existing user.
	 */
	public String[] getUsers(SessionToken token) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.getUsers");
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			return _lam.getAccounts(at);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}
	}
	

	/** Method to get a particular user account information.
	 */
	public LocalUserAccount getUser(SessionToken token,String account) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.getUser: " + account);
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			return _lam.getUserAccount(at,account);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}

	}
	


	/** Method to add a new user account.
	 */
	public void addUser(SessionToken token,LocalUserAccount user)throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.addUser: " + user.toString());
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			_lam.addNewUserAccount(at,user);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}

	}

	/** Method to add a new user account.
	 *  basic version with no grups
	 */
	public void addUser(SessionToken token,String account,String password,String desc)throws RemoteException, SecurityException
	{
			LocalUserAccount lua = new LocalUserAccount(SecurityConfiguration.expandAccountName(account),password, desc);
			addUser(token,lua);
	}

	/** Method to update the information about an existing user acount
	 */
	public void updateUser(SessionToken token,LocalUserAccount user) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.updateUser: " + user.toString());
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			_lam.updateUserAccount(at,user);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}
	}

	/** Method to update the information about an existing user acount
	 * This version also takes an array of group names
	 */
	public void updateUser(SessionToken token,LocalUserAccount user,String[] groups) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.updateUser: " + user.toString() + ", " + Arrays.asList(groups));
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			_lam.updateUserAccount(at,user,groups);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}

	}

	/** Method to delete a user account.
	 */
	public void  deleteUser(SessionToken token,String account) throws RemoteException, SecurityException
	{
		try 
		{
			System.out.println("SecurityAdministrationImpl.deleteUser: " + account);
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											   SecurityConfiguration.serverPrivateKey()); 
			_lam.deleteUserAccount(at,account);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}


	}

	/** A method to geta list of the groups names to which the given user belongs.
	 *	Only returns the group names. Group data remains opaque.
	 */
	public String[] getUserGroups(SessionToken token, String account)throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.getUserGroups: " + account);
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			return _lam.getUserGroups(at,account);
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}
	}

	/** A method to get the names of all of the defined groups
	 */
	public String[] getGroups(SessionToken token) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.getGroups");
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											SecurityConfiguration.serverPrivateKey()); 
			return _lam.getGroups(at);
		
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}
	}

	/** A method to retrieve a particular local group by name.
	 */
	public LocalUserGroup getGroup(SessionToken token, String name)throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.getGroup: " + name);
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											   SecurityConfiguration.serverPrivateKey()); 
		
			return _lam.getGroup(at,name);
		
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}
	}

	/** A method to update a local group.
	 */
	public void updateGroup(SessionToken token, LocalUserGroup group) throws RemoteException, SecurityException
	{
		System.out.println("SecurityAdministrationImpl.updateGroup: " + group.toString());
		try {
			AccessToken at = token.accessToken(new LocalEncryptionProvider(),
											   SecurityConfiguration.serverPrivateKey()); 
		
			_lam.updateGroup(at,group);
		
		} catch (SecurityException ex)
		{
			throw new SecurityException(ex.toString());
		}

	}

	/** Method to get the realm name
	 */
	public String realm() throws RemoteException, SecurityException
	{
		return SecurityConfiguration.realm();
	}
}
