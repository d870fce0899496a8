package com.hp.cssi.security.server;

import com.hp.cssi.security.EncryptionKey;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/** A class that will launch a security server and bind it to a
    new RMI registry and then export the security service
    objects using sockets that encrypt with a shared key.
*/
public class RmiSecurityServer extends Thread
{
	private volatile boolean _run = true;
    private SecurityServerImpl 	_ssi = null;
    private Registry 		_reg = null;

	

	public void run()
	{
		try
		{
			EncryptionKey key = new EncryptionKey("DESede");
			
			// create the service
			System.out.println("RmiSecurityServer creating security server");
			_ssi = new SecurityServerImpl(key);
							
			// bind it to the RMI registry
			try 
			{
				_reg = LocateRegistry.createRegistry(SecureProtocol.RMI_REG_PORT);
				_reg.rebind(SecureProtocol.SECURITY_SERVICE_NAME,_ssi);
				// export the remote interface with our modified sockets
				System.out.println("RmiSecurityServer exporting security server on port: " + SecureProtocol.SECURTY_PORT);
				UnicastRemoteObject.exportObject(_ssi,SecureProtocol.SECURTY_PORT,
										 		new SecureClientSocketFactory(key),
										 		new SecureServerSocketFactory(key));

			} catch (RemoteException ex)
			{
				System.err.println("RmiSecurityServer failed to export the remote interface");
				System.err.println(ex);
				throw ex;
			}
		
					 
			System.out.println("RmiSecurityServer started");
			// spin until halt() is called
			do
			{
				Thread.sleep(100L);
			} while (_run);
			

		} catch (Throwable t)
		{
			t.printStackTrace();
		}		

		System.out.println("RmiSecurityServer stopped");
	}


	public void halt()
	{
		System.out.println("RmiSecurityServer stopping");
		try {
			UnicastRemoteObject.unexportObject(_ssi,false);
			UnicastRemoteObject.unexportObject(_reg,true);
		}catch (NoSuchObjectException ex)
		{
			System.err.println("RmiSecurityServer failed to un-export interface");
			System.err.println(ex);
		}

		_run = false;
	}





	public static void main(String[] args)
	{
		RmiSecurityServer svr = new RmiSecurityServer();
		svr.start();
		while (svr.isAlive())
		{
			try{ Thread.sleep(100); } catch (InterruptedException ex) {}
		}
		// the server thread ends here only when the server could not start
		System.exit(1);
	}
	

}
