/*
 * Carries a numeric ticket protocol error code and optional extra text as a SecurityException
 * subclass. toString turns the code into a readable message through _description, with the extra
 * text appended when present. Both constructors set the code, so the INTERNAL_ERROR initializer is
 * overwritten each time.
 */
package com.hp.cssi.security;

import java.io.Serializable;

public class TicketProtocolException extends SecurityException
	implements Serializable
{
	/**
	 * Fixed so serialized instances stay readable while the serializable fields are unchanged.
	 */
	static final long serialVersionUID = -7224948709532097866L;
	/**
	 * Codes run from 0 to 15, and _description has a message for each; any other number falls to
	 * the default Internal error text.
	 */
	public static final int NO_ERROR           = 0;
	public static final int INTERNAL_ERROR     = 1;
	public static final int PARSE_FAILED       = 2;
	public static final int NO_XML_ROOT        = 3;
	public static final int BAD_REQ            = 4;
	public static final int BAD_REQ_ACCT       = 5;
	public static final int NO_LAM_ACCESS      = 6;
	public static final int BAD_ENC_KEY        = 7;
	public static final int ENCRYPT_FAILED     = 8;
	public static final int MISSING_AUTH_TKT   = 9;
	public static final int TKT_EXPIRED        = 10;
	public static final int WRONG_REALM        = 11;
	public static final int BAD_REQ_CONTENT    = 12;
	public static final int DECRYPT_FAILED     = 13;
	public static final int LOGIN_NO_TICKET    = 14;
	public static final int LOGIN_AUTH_FAILED  = 15;
	
	private int _errno = INTERNAL_ERROR;
	private String _info = null;

	public TicketProtocolException(int errno)
	{
		_errno = errno;
	}
	
	public TicketProtocolException(int errno, String addInfo)
	{
		_errno = errno;
		_info = addInfo;
	}

	public int errno()
	{
		return _errno;
	}

	/**
	 * Builds the prefix with the number, then the text for the code, then " - " and the extra info
	 * when given; new TicketProtocolException(TKT_EXPIRED, "x") gives "Ticket protocol error: 10.
	 * The ticket has expired - x".
	 */
	private String _description(int errno)
	{
		String s = "Ticket protocol error: " + errno + ". ";

		switch(errno)
		{
			case NO_ERROR:        s += "Success"; break;
			case INTERNAL_ERROR:  s += "Internal error"; break;
			case PARSE_FAILED:    s += "Unable to parse XML data"; break;
			case NO_XML_ROOT:     s += "The parsed XML data has no content"; break;
			case BAD_REQ:         s += "Unknown request packet"; break;
			case BAD_REQ_ACCT:    s += "The request packet has no account or an invalid account"; break;
			case NO_LAM_ACCESS:   s += "Cannot access the Local Account Manager"; break;
			case BAD_ENC_KEY:     s += "Unable to create an encryption key"; break;
			case ENCRYPT_FAILED:  s += "Unable to encrypt data"; break;
			case DECRYPT_FAILED:  s += "Unable to decrypt data"; break;
			case MISSING_AUTH_TKT: s += "The request contains no authentication ticket"; break;
			case TKT_EXPIRED:     s += "The ticket has expired"; break;
			case WRONG_REALM:     s += "The ticket was issued by a different realm"; break;
			case BAD_REQ_CONTENT: s += "The request packet has missing content"; break;
			case LOGIN_NO_TICKET: s += "No ticket during login"; break;
			case LOGIN_AUTH_FAILED: s += "Authentication failed during login"; break;
			
			default:  s += "Internal error"; break;
		}

		if (_info != null)
		{
			s += " - " + _info;
		}
		
		return s;
	}

	/**
	 * The constructors pass no message to the superclass, so this coded description is the only
	 * place the error text appears.
	 */
	public String toString()
	{
		return _description(_errno);
	}
	
}
