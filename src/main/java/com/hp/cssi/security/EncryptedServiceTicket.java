package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

/**
* This is a single Encrypted Service Ticket used within a Service Token.
*
* <!ELEMENT encServiceTicket #PCDATA>
*	<!-- contains XML representation of an ServiceTicket object
*        that has been encrypted for a particular service -->
*/
public class EncryptedServiceTicket extends Ticket
{
	// Member data

	private XNode		_esvcticket;

	// Constructors

	/**
	* Constructor
	*
	* @param clientRealm			is the realm of the client.
	* @param clientName			is the name of the client.
	* @param endTime				is the end of the emitted ticket.
	* @param sessionKey			is the session key
	* @param encSvcTicketNode	is the XML representation of the EncServiceTicket
	*/
	public EncryptedServiceTicket(String clientRealm, String clientName,
		long endTime, EncryptionKey sessionKey, XNode encSvcTicketNode)
	{
		super(clientRealm, clientName, endTime, sessionKey);
		_esvcticket = encSvcTicketNode;
	}

	// Retrieval Methods

	/**
	* XML representation of the encrypted service ticket.
	*/
	public XNode getEncServiceTicketNode()
	{
		return _esvcticket;
	}

}
