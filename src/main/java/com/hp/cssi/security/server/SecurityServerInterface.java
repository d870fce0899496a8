/*
 * Remote contract shared by the server implementation and its client stub. login returns the
 * SessionToken that getAdminInterface and changePassword take as their first argument, while
 * realm, echo and requestTicket take no token. Every method declares RemoteException, as RMI
 * requires for methods of a Remote interface.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.ClientLoginDeniedException;

public interface SecurityServerInterface extends java.rmi.Remote {
    public String realm() throws java.rmi.RemoteException;
    public String echo(String request) throws java.rmi.RemoteException;
    public String requestTicket(String request) throws java.rmi.RemoteException;
    public SessionToken login(String username, String passwd) throws java.rmi.RemoteException, ClientLoginDeniedException;
    public SecurityAdministrationInterface getAdminInterface(SessionToken st) throws java.rmi.RemoteException, com.hp.cssi.security.SecurityException;
    
    /** will attempt to change the session user's password to the newpasswd 
     * only if currpasswd is correct 
     */
    public void changePassword(SessionToken st, String currpasswd, String newpasswd) throws java.rmi.RemoteException, com.hp.cssi.security.SecurityException;

}
