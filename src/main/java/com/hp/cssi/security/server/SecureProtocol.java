package com.hp.cssi.security.server;

public interface SecureProtocol
{
	// socket ports
	public final static int  PORT_BASE            = 5510;
	public final static int  RMI_REG_PORT         = PORT_BASE;	   // port used by the RMI registry

																   // the listening port used by the secure registry
	public final static int  SECURTY_PORT   	  = PORT_BASE + 1;

	// Secure service registry name.  Must be the same on both server and client
	public final static String SECURITY_SERVICE_NAME   = "HP CSSI Security Service"; 


	// Stream-based records use different header tags to signify different parts
	// of the protocol
	public final static int   HEADER_TAG        = 0x1;   // signifies the beginning of a message
	public final static int   DATA_TAG          = 0x2;   // signifies the beginning of the data part
	public final static int   END_OF_BLOCK_TAG  = 0x3;   // signifies end of message/end of data packet

	/* The block size is the mazimum size of any one block that can be 
	   sent prior to encryption.  When a client sends a string with
	   write(), it is broken into smaller chunks for encrytion.
	   These must not exceed BLOCK_SIZE
	 */
	 public final static int  BLOCK_SIZE  = 64;
}
