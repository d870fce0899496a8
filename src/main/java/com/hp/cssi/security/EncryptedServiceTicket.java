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
	* @param EndTime				is the end of the emitted ticket.
	* @param sessionKey			is the session key
	* @param EncSvcTicketNode	is the XML representation of the EncServiceTicket
	*/
	public EncryptedServiceTicket(String clientRealm, String clientName,
		long EndTime, EncryptionKey sessionKey, XNode EncSvcTicketNode)
	{
		super(clientRealm, clientName, EndTime, sessionKey);
		_esvcticket = EncSvcTicketNode;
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
