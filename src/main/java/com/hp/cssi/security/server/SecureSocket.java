/*
 * A TCP socket whose stream getters return SecureInputStream and SecureOutputStream wrappers over
 * the underlying streams, all using the key passed in.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.EncryptionException;
import com.hp.cssi.security.EncryptionKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

/** 
  A socket whose input and output streams encrypt the data
  with a shared key
*/

public class SecureSocket extends Socket
{
  private static int _count = 0;  // instance count, for debugging

  private EncryptionKey _key;
  
  private InputStream   in = null;
  private OutputStream out = null;

  /**
   * Unconnected form used by SecureServerSocket.accept, which attaches the accepted connection
   * through implAccept.
   */
  public  SecureSocket(EncryptionKey key) throws IOException
  {
    super();
	
	_key = key;
    _count++;
  }

  /**
   * Connects during construction; SecureClientSocketFactory uses this form.
   */
  public SecureSocket(String host, int port,EncryptionKey key) throws IOException
  {
	super(host,port);
	
	_key = key;
    _count++;
  }

  /**
    @override Finalize
  */
  protected void finalize() throws Throwable
  {
    _count--;
  }

  public synchronized InputStream getInputStream() throws IOException
  {
	// The wrapper is built once and cached, because it holds buffered decrypted bytes that a
	// second wrapper would not see; synchronized stops two threads from building two wrappers.
	if (in == null)
	{
		try{
			InputStream super_in = super.getInputStream();
			in = new SecureInputStream(super_in,_key);
		} catch (EncryptionException ex)
		{
			throw new IOException("Encryption exception: " + ex.toString());
		}
	}
	return in;
  }

  public synchronized OutputStream getOutputStream() throws IOException
  {
	// Cached for the same reason: a second wrapper would keep its own unsent buffer and take a new
	// channel number.
	if (out == null)
	{
		try{
			OutputStream super_out = super.getOutputStream();
			out = new SecureOutputStream(super_out,_key);
		} catch (EncryptionException ex)
		{
			throw new IOException("Encryption exception: " + ex.toString());
		}
	}
	return out;
  }

   public void connect(SocketAddress endpoint) throws IOException 
   {
 	super.connect(endpoint);
   }
}
