/*
 * Collects outgoing bytes in blocks of at most BLOCK_SIZE, encrypts each block with the shared key
 * and writes it as one frame: header tag, channel number, sequence number, data tag, ciphertext
 * length, ciphertext, end-of-block tag, with every integer sent big-endian by hton32. A block is
 * sent when the buffer fills or flush() is called.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.Crypto;
import com.hp.cssi.security.EncryptionException;
import com.hp.cssi.security.EncryptionKey;

import java.io.IOException;
import java.io.OutputStream;

/** A class that implements a secure stream.
  This class wraps around an OuputStream and does encrtion on the fly.
*/
public class SecureOutputStream extends OutputStream implements SecureProtocol
{
	private EncryptionKey   _key;
	private Crypto 			_crypto = null;
	private OutputStream    _out;

	private int    _channelNumber  = 0;
	private int    _sequenceNumber = 0;

	private byte[] _buffer = new byte[BLOCK_SIZE];
	private int    _bufcount = 0; 

	private static int _nextChannelNumber = 0;

	public SecureOutputStream(OutputStream out,EncryptionKey key) throws EncryptionException
	{
		_out = out;
		_key = key;
		// Each new stream takes the next number from a counter shared by all instances in the JVM.
		_channelNumber = _nextChannelNumber++;
		_crypto = new Crypto("DESede");
	}


	public void write(int b) throws IOException
	{
		_writeToBuffer((byte) b);
	}
	 
	public void write(byte[] b,int off,int len) throws IOException
	{
		for (int i = 0; i < len; i++)
		{
			_writeToBuffer(b[off+i]);
		}
	}
	


	public void flush() throws IOException
	{
		_flushBuffer();
	}

	private void _writeToBuffer(byte b) throws IOException
	{
		_buffer[_bufcount] = b;
		_bufcount++;
		// With BLOCK_SIZE 64, writing 100 bytes sends one 64-byte block at once and keeps 36
		// buffered until flush() or more writes.
		if (_bufcount >= BLOCK_SIZE)
			_flushBuffer();
	}

	private void _flushBuffer() throws IOException
	{
		// Nothing is sent for an empty buffer, so repeated flush() calls produce no empty frames.
		if (_bufcount == 0)
			return;

		_write32(HEADER_TAG);
		_write32(_channelNumber);
		_write32(_sequenceNumber++);

		_write32(DATA_TAG);

		// encrypt the buffer
		byte[] buf = null;
		try
		{
			 buf = _crypto.encrypt(_buffer,0,_bufcount,_key);
		}catch (EncryptionException ex)
		{
			throw new IOException("Encryption exception: " + ex.toString());
		}

		// The length sent is the ciphertext size, which SecureInputStream accepts only up to 128
		// bytes.
		_write32(buf.length); 
		_out.write(buf,0,buf.length);

		
		_bufcount = 0;

		_write32(END_OF_BLOCK_TAG);
		_out.flush();

	}


	 private byte[] hton32(int value)
	 {
		 byte[] buf = new byte[4];
		 buf[0] = (byte)((value >> 24) & 0xff);
		 buf[1] = (byte)((value >> 16) & 0xff);
		 buf[2] = (byte)((value >>  8) & 0xff);
		 buf[3] = (byte)(value & 0xff);

		 return buf;
	 }

	 private void _write32(int value) throws IOException
	 {
		 _out.write(hton32(value));

	 }

}
