/*
 * Hosts the security server inside the jcore component framework. initialize creates a DESede key,
 * builds the server object around it, binds it in a newly created RMI registry and exports it over
 * sockets from factories built with that same key. shutdown unexports the server and the registry,
 * and getServerInterface hands the server to the framework. All three share the remoteInterface
 * and registry fields, so initialize must run before the other two have anything to work on.
 */
package com.hp.cssi.security.server.jcore;

import com.hp.cssi.security.BadEncryptionKeyException;
import com.hp.cssi.security.EncryptionKey;
import com.hp.cssi.security.server.SecureClientSocketFactory;
import com.hp.cssi.security.server.SecureProtocol;
import com.hp.cssi.security.server.SecureServerSocketFactory;
import com.hp.cssi.security.server.SecurityServerImpl;
import com.hp.cssi.security.server.SecurityServerInterface;
import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerComponent;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class JcoreSecurityServerComponent extends ServerComponent 
{
    public static final String SERVICE_NAME = "HP SAN Manager HostAgent";
    public static final String COMPONENT_NAME = "CSSI_Security_Server";
    
    /**
     * Package-visible; after initialize creates it, remoteInterface below refers to the same
     * object.
     */
    SecurityServerImpl localObj = null;
    private SecurityServerInterface remoteInterface = null;
    private Registry registry = null;
    
    public JcoreSecurityServerComponent()
    {
        System.out.println("JcoreSecurityServerComponent.JcoreSecurityServerComponent()");
    }
    public String getName()
    {
        System.out.println("JcoreSecurityServerComponent.getName() returning: " + COMPONENT_NAME);
        return COMPONENT_NAME;
    }
    public void initialize(ComponentInfo info, ComponentMgr mgr)
    {
        super.initialize(info, mgr);
        System.out.println("JcoreSecurityServerComponent.initialize()");
        
        EncryptionKey key = null;
        try {
            // This one key feeds both socket factories below, so the client and server socket
            // factories are built from the same key.
            key = new EncryptionKey("DESede");
        }
        catch (BadEncryptionKeyException ex) {
            throw new RuntimeException("Failed to create EncryptionKey");
        }
        
        try {
            System.out.println("JcoreSecurityServerComponent creating security server");
            localObj = new SecurityServerImpl(key);
        }
        catch (RemoteException ex1) {
            System.err.println("DANGER WILL ROBINSON");
            throw new RuntimeException("Failed to create the security server: " + ex1);
        }
        remoteInterface = localObj;

        try {
            // createRegistry throws a RemoteException if the port cannot be used, and that
            // exception ends up in the catch below along with rebind and export failures.
            registry = LocateRegistry.createRegistry(SecureProtocol.RMI_REG_PORT);
            registry.rebind(SecureProtocol.SECURITY_SERVICE_NAME, remoteInterface); 
            
            System.out.println("JcoreSecurityServerComponent exporting security server on port: " + SecureProtocol.SECURTY_PORT);
            UnicastRemoteObject.exportObject(remoteInterface, SecureProtocol.SECURTY_PORT,
                new SecureClientSocketFactory(key), new SecureServerSocketFactory(key));
        }
        catch (RemoteException ex) {
            System.err.println("JcoreSecurityServerComponent failed to export the remote interface");
            System.err.println(ex);
        }
        
    }
    public void shutdown()
    {
        System.out.println("JcoreSecurityServerComponent.shutdown()");
        try {
            // Passing false leaves the object exported while calls are still in progress.
            // NoSuchObjectException, for example when the object was never exported, is ignored.
            UnicastRemoteObject.unexportObject(remoteInterface, false);
        }
        catch (NoSuchObjectException ex) {
        }
        try {
            // the registry too, so that a later initialize can create it on 5510 again
            if (registry != null)
                UnicastRemoteObject.unexportObject(registry, true);
        }
        catch (NoSuchObjectException ex) {
        }
    }
    
    public Remote getServerInterface()
    {
        System.out.println("JcoreSecurityServerComponent.getServerInterface()");
        // Before initialize this returns null; the check only logs that case.
        if (remoteInterface==null) {
            System.err.println("JcoreSecurityServerComponent has not been initialized");
        }
        return remoteInterface;
    }
}
