package com.hp.cssi.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class GuidGenerator
{

	// Statics
	private static final byte SCHEMA = 0;
	static private long _umi = 0;
	static private byte _vmid = 1;
	static private int _sequence = 0;
	private static final long _48BITMASK = 0x0000ffffffffffffL;

	static {
		//Init _umi from the local IP address
		try {
			InetAddress addr = InetAddress.getLocalHost();
			byte bytes[] = addr.getAddress();
			for (int i = 0; i < bytes.length; i++) {
				_umi = (_umi << 8) + bytes[i];
			}
		}
		catch (UnknownHostException ex) {
			System.err.println("Unable to get local IP address for GUID generator");
		}

		// Start sequence at a random 16-bit value
		Random r = new Random(System.currentTimeMillis());
		_sequence = r.nextInt(0x10000);

		_vmid = 1;
	}

	/**
	* Generate the next GUID value
	* @return A newly generated GUID Value
	*/
	public static synchronized Guid generate()
	{
		long time = System.currentTimeMillis();

		long high64bits = 0; // Further expansion room (all 0's for baseline 16 byte value)
		high64bits += (_umi & _48BITMASK) << 8;
		high64bits += _vmid;
		long low64bits = 0;
		low64bits += (long)(_sequence & 0xffff) << 48;
		low64bits += time & _48BITMASK;

		// increment
		_sequence++;

		return new Guid(high64bits, low64bits);
	}

	public static String toString(Guid guid)
	{
		long hi = guid.highValue();
		long lo = guid.lowValue();

		byte schema = (byte)(hi >> 56);
		long umi = (hi >> 8) & 0x00ffffffffffffL;
		byte vmid = (byte)(hi & 0xffL);
		int seq = (int)(lo >> 48);
		long time = lo & 0xffffffffffffL;

		StringBuffer buffer = new StringBuffer();
		buffer.append( Hex.val8ToString(schema) ); // schema
		buffer.append("-");
		buffer.append( Hex.val48ToString(umi) );
		buffer.append("-");
		buffer.append( Hex.val8ToString(vmid) ); //vmid
		buffer.append("-");
		buffer.append( Hex.val16ToString(seq) ); //sequence
		buffer.append("-");
		buffer.append( Hex.val48ToString(time) );	//timestamp

		return buffer.toString();
	}

}
