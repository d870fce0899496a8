package com.hp.cssi.security.server;

import com.hp.cssi.security.EncryptionKey;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** 
  This server socket accepts connections as SecureSockets, which
  encrypt their input and output streams
*/

public class SecureServerSocket extends ServerSocket
{
  private static int _count = 0;  // instance count, for debugging

  private EncryptionKey _key;

  public SecureServerSocket(int port,EncryptionKey key) throws IOException
  {
    super(port);
	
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
  
	public Socket accept() throws IOException
	{
		Socket s = new SecureSocket(_key);
		implAccept(s);
		return s;
	}

}
