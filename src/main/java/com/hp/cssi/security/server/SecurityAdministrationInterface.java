/*
 * Remote operations for administering a realm's user accounts and groups. Every method except
 * realm takes the caller's session token. Each can fail with RemoteException when the server
 * cannot be reached, or with SecurityException. Users and groups are passed around as account and
 * group names, or as LocalUserAccount and LocalUserGroup objects.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.LocalUserAccount;
import com.hp.cssi.security.LocalUserGroup;
import com.hp.cssi.security.SecurityException;
import com.hp.cssi.security.SessionToken;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The remote interface for the local security administration, implemented by
    SecurityAdministrationImpl and handed out by SecurityServerInterface.getAdminInterface.
*/
public interface SecurityAdministrationInterface extends Remote
{
	public String[] getUsers(SessionToken token) throws RemoteException, SecurityException;

	public LocalUserAccount getUser(SessionToken token,String account) throws RemoteException, SecurityException;

	public void addUser(SessionToken token,LocalUserAccount user) throws RemoteException, SecurityException;

	public void addUser(SessionToken token,String account,String password,String desc) throws RemoteException, SecurityException;

	public void updateUser(SessionToken token,LocalUserAccount user) throws RemoteException, SecurityException;

	/**
	 * The dialog's form of update: it passes the user's whole member list as groups, and it is
	 * called after addUser for a new account as well.
	 */
	public void updateUser(SessionToken token,LocalUserAccount user,String[] groups) throws RemoteException, SecurityException;

	public void deleteUser(SessionToken token,String account) throws RemoteException, SecurityException;

	/**
	 * Returns the names of the groups the given account belongs to; the dialog puts these in its
	 * member list.
	 */
	public String[] getUserGroups(SessionToken token, String account) throws RemoteException, SecurityException;

	public String[] getGroups(SessionToken token) throws RemoteException, SecurityException;

	public LocalUserGroup getGroup(SessionToken token, String name) throws RemoteException, SecurityException;

	public void updateGroup(SessionToken token, LocalUserGroup group) throws RemoteException, SecurityException;

	public String realm() throws RemoteException, SecurityException;
}
