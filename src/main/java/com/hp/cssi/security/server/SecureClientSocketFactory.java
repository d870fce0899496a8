/*
 * Produces client-side RMI sockets that wrap each connection in SecureSocket streams keyed with
 * the shared EncryptionKey; being Serializable, the factory can be sent to clients along with an
 * exported stub.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.EncryptionKey;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/** 
  This class creates secure sockets for client side RMI connctions
*/

public class SecureClientSocketFactory implements RMIClientSocketFactory,
													Serializable
{
  private EncryptionKey _key;

  public SecureClientSocketFactory(EncryptionKey key)
  {
	_key = key;
  }


  /**
   * Each call opens a new connection to host:port, and every socket gets the same key reference
   * held here.
   */
  public Socket createSocket(String host, int port) throws IOException
  {
    return new SecureSocket(host,port,_key);
  }

  /** inherited hash code() method
   */
   public int hashCode()
  {
	if (_key == null)
      return 0;

	return _key.hashCode();
  }

  /** inherited equals() method
   */
  public boolean equals(Object obj)
  {
	if (getClass() != obj.getClass())
		return false;
		
	// Equality and the hash depend only on the key, so factories holding equal keys compare equal;
	// a null key matches only another null key.
	if (_key == null)
	{
		if (((SecureClientSocketFactory)obj)._key != null)
			return false;
		else
			return true;
	}
	else
	{
		return _key.equals(((SecureClientSocketFactory) obj)._key);	
	}
  }


}
