/*
 * Supplies RMI with SecureServerSocket listeners, so each connection accepted on the port is a
 * SecureSocket using the key this factory was given.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.EncryptionKey;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/** 
  This class creates secure server sockets for server side RMI connections
*/

public class SecureServerSocketFactory implements RMIServerSocketFactory
{
  private EncryptionKey _key;

  public SecureServerSocketFactory(EncryptionKey key)
  {
	_key = key;
  }

  public ServerSocket createServerSocket(int port) throws IOException
  {
    return new SecureServerSocket(port,_key);
  }

  /** inherited hash code() method
   */
   public int hashCode()
  {
	if (_key == null)
	{
		return 0;
	}
	return _key.hashCode();
 }

  /** inherited equals() method
   */
  public boolean equals(Object obj)
  {
	// Factories are equal when their keys are equal or both null, in line with hashCode returning
	// 0 for a null key.
	if (getClass() != obj.getClass())
		return false;
	
	if (_key == null)
	{
		if (((SecureServerSocketFactory) obj)._key != null)
			return false;
		return true;
	}
	
	else
	{
		return _key.equals(((SecureServerSocketFactory) obj)._key);
	}
  }

}
