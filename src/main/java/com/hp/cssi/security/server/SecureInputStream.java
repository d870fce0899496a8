/*
 * Reassembles and decrypts the framed blocks written by SecureOutputStream. When the local buffer
 * is empty, read(byte[],int,int) calls _fillBuffer, which reads one frame through _read32 and
 * _readBlock, checks its three tags and decrypts the payload into _buffer. read then copies bytes
 * out of that buffer over as many calls as needed. _bufCount and _offset track the unread part of
 * the current plaintext block.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.Crypto;
import com.hp.cssi.security.EncryptionException;
import com.hp.cssi.security.EncryptionKey;

import java.io.IOException;
import java.io.InputStream;

/** A class that implements an message formated input stream.
*/
public class SecureInputStream extends InputStream implements SecureProtocol
{
	private EncryptionKey   _key;
	private Crypto 			_crypto;
	private InputStream     _in;

    private byte[] _buffer = new byte[BLOCK_SIZE];  /* buffer space          */
	private int    _bufCount = 0;		 			/* # bytes in buffer     */
	private int    _offset   = 0;					/* array offset          */


	public SecureInputStream(InputStream in, EncryptionKey key) throws EncryptionException
	{
		_key = key;
		_in = in;
		_crypto = new Crypto("DESede");
	}


					 

	public int read() throws IOException 
	{
		System.out.println("SecureInputStream.read() ******* NOT IMPLEMENTED");
		return 0;
	}
	


	
	public int read(byte[] b,int off,int len) throws IOException
	{
		if (len == 0)
			return 0;

		// if the buffer is empty, try to fill it
		if (_bufCount == 0) 
		{
			// Any IOException while filling, whether the peer closed or a tag or size was wrong,
			// reaches the caller as end of stream (-1).
			try
			{
				_fillBuffer();

			} catch (IOException ex)  // connection closed
			{
				return -1;
			}
		}

		// A call returns bytes from the current block only; e.g. len 100 with 40 buffered returns
		// 40, and the next call fills a new block.
		int numBytes = len;
		if (numBytes > _bufCount)
		{
			numBytes = _bufCount;
		}

		for (int i = 0; i < numBytes; i++)
		{
			b[off++] = _buffer[_offset++];
			_bufCount--;
		}

		return numBytes;
	}

	public int available() throws IOException {
		return _bufCount;
	}


    private void _fillBuffer()  throws IOException
	{
		/* read the formatted data header to parse out information about the
		 * expected incoming block of data.
		 */

		int htag = _read32(); 
		if (htag != HEADER_TAG)
		{
			throw new IOException("Expected header tag. Found " + htag);
		}
		// Channel and sequence numbers are consumed to stay aligned with the frame but are not
		// checked.
		_read32();	   // channel ID
		_read32();    // sequence number


		int dtag = _read32();
		if (dtag != DATA_TAG)
		{
			throw new IOException("Expected data tag. Found " + dtag);
		}
		int dataSize = _read32();


		byte[] buf = new byte[128];
		// A ciphertext length outside 0..128 is rejected before any payload is read, bounding each
		// frame to this buffer.
		if (dataSize < 0 || dataSize > buf.length)
		{
			throw new IOException("Invalid data size: " + dataSize);
		}
		_readBlock(buf,0,dataSize);	

		int etag = _read32();
		if (etag != END_OF_BLOCK_TAG)
		{
			throw new IOException("Expected end-of-block tag. Found " + etag);
		}


		try
		{

			_buffer = _crypto.decrypt(buf,0,dataSize,_key);
		}catch (EncryptionException ex)
		{
			throw new IOException("Encryption exception: " + ex.toString());
		}

	
		_bufCount = _buffer.length;
		_offset   = 0;
	}

	private int _read32() throws IOException
	{
		byte[] buf = new byte[4];
		_readBlock(buf,0,4);

		// Bytes are combined most significant first, the order hton32 writes them in
		// SecureOutputStream.
		int val = buf[0]<<24;
		val += buf[1]<<16;
		val += buf[2]<<8;
		val += buf[3];

		return val;
	}

	private void _readBlock(byte[] b,int off,int len) throws IOException
	{
		if (len == 0)
			return;

		int remain = len;
		while (remain > 0)
		{
			// Loops until exactly len bytes arrive, since one read may return fewer; a negative
			// count (end of stream) becomes an IOException.
			int n = _in.read(b,off,remain);					
			if (n > 0)
			{
				off += n;
				remain -= n;
			} else if (n == 0)
			{
				System.out.println("Zero bytes read");
			}
			else
			{
				throw new IOException("read returned: " + n);
			}
		}
	}



}
