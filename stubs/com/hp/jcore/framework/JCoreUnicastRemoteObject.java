// Stand-in for the Jcore component framework's JCoreUnicastRemoteObject, which cannot be had:
// it exports through java.rmi.server.UnicastRemoteObject.
package com.hp.jcore.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class JCoreUnicastRemoteObject
{
    public static Remote exportObject(Remote obj, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
        throws RemoteException
    {
        return UnicastRemoteObject.exportObject(obj, port, csf, ssf);
    }
}
