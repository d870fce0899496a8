/*
 * Builds and reads the XML packets of a ticket exchange. Tickets and session tokens become XNode
 * trees, which are serialized, encrypted under a caller-supplied key and stored as the text of one
 * named wrapper element. The extract methods reverse that path: they find the wrapper, decrypt its
 * text, reparse it with Xmlp and rebuild the object from the realm, client and expires attributes
 * plus a hex key child, always read back as a DESede key. Failures are signalled by a null return,
 * most after a console message, so callers must check every result for null.
 */
package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

public class TicketProtocol
{
    /**
     * Shared provider used by encryptXmlBlock and the two keyed extractEncrypted*Ticket methods;
     * decryptXmlBlock and the session-token code create their own LocalEncryptionProvider instead.
     */
    private static EncryptionProvider   _ep = new LocalEncryptionProvider();

    /**
     * Element names used in the packets; in each pair such as authticket/eauthticket, the plain
     * name holds the cleartext block and the e-prefixed name holds its encrypted serialization.
     */
    public static final String X_TICKET = "ticket";
    public static final String X_KEY = "key";
    public static final String X_AUTHTICKET = "authticket";
    public static final String X_EAUTHTICKET = "eauthticket";
    public static final String X_SVCTICKET = "svcticket";
    public static final String X_ESVCTICKET = "esvcticket";
    public static final String X_RESPONSE = "response";
    public static final String X_AUTHREQ = "authrequest";
    public static final String X_SVCREQ = "svcrequest";
    public static final String X_SVCLOGINREQ = "svcloginrequest";
    public static final String X_ESESTOKEN = "esestoken";
    public static final String X_SESTOKEN = "sestoken";
    public static final String X_ACCTOKEN = "accesstoken";

    public static final String A_CODE = "code";
    public static final String A_DESC = "description";

    /**
     * Builds a plain ticket element with realm, client and expires as attributes and the session
     * key as a hex key child; every extract method reads exactly these names back, so renaming one
     * breaks round-tripping.
     */
    private static XNode _makeTicketNode(Ticket ticket)
    {
        XNode tkt = new XNode(X_TICKET);

        tkt.addAttrib("realm", ticket.realm());
        tkt.addAttrib("client", ticket.clientName());
        tkt.addAttrib("expires", ticket.expires());

        tkt.addChild(makeKeyNode(ticket.sessionKey()));

        return tkt;
    }

    /**
     * Wraps the ticket element in authticket and returns an eauthticket element whose text is the
     * encrypted serialization of that wrapper; extractEncryptedAuthenticationTicket undoes this
     * with the same key, and a failed encryption yields null.
     */
    public static XNode makeEncryptedAuthenticationTicket(
        AuthenticationTicket ticket, EncryptionKey key)
    {
        XNode tkt = _makeTicketNode(ticket);

        XNode pkt = new XNode(X_AUTHTICKET);
        pkt.addChild(tkt);

        return encryptXmlBlock(pkt, X_EAUTHTICKET, key);
    }

    /**
     * Same layout as the authentication variant, using svcticket as the plain wrapper and
     * esvcticket as the encrypted one.
     */
    public static XNode makeEncryptedServiceTicket(
        ServiceTicket ticket, EncryptionKey key)
    {
        XNode tkt = _makeTicketNode(ticket);

        XNode pkt = new XNode(X_SVCTICKET);
        pkt.addChild(tkt);

        return encryptXmlBlock(pkt, X_ESVCTICKET, key);
    }

    /**
     * Expects enclosingBlock to contain an eauthticket element as produced by
     * makeEncryptedAuthenticationTicket; each missing or empty piece ends the method with null
     * after a console message, in the order wrapper, parse, root, ticket, realm, client, expires,
     * key.
     */
    public static AuthenticationTicket extractEncryptedAuthenticationTicket(
        XNode enclosingBlock, EncryptionKey key)
    {
        /*
         * Based on the escaped data area get the encrypted TGT
         **/
        XNode etgt = enclosingBlock.findElement(X_EAUTHTICKET);
        if (etgt == null)
        {
            System.err.println("Missing " + X_EAUTHTICKET + " block");
            return null;
        }

        /*
         * Get the encrypted TGT data.
         * Then decrypt it
         **/
        String etgtstr = etgt.getContent();
        String detgtdata = null;

        // The decrypted text should be the serialized authticket wrapper, so its root is
        // authticket and the ticket element sits below it.
        try        { detgtdata = _ep.decrypt(key, etgtstr); }
        catch(EncryptionException ex)  { System.err.println(ex.toString()); }

        /*
         * From the decoded data extract the TGT
         **/

        Xmlp xmlp = new Xmlp();
        if(!xmlp.parse(detgtdata)) // Parses from a string
        {
            System.err.println("Failed to decode block");
            return null;
        }

        XNode tgt = xmlp.getRoot();
        if(tgt == null) {
            System.err.println("XML block has no root");
            return null;
        }

        XNode tktblk = tgt.findElement(X_TICKET);
        if(tktblk == null) {
            System.err.println("Missing ticket block");
            return null;
        }

        String realm = tktblk.getAttrib("realm");
        // An empty realm string counts as missing, so a ticket can never carry an empty realm.
        if(realm.length() == 0) {
            System.err.println("Missing realm attribute");
            return null;
        }

        String useraccount = tktblk.getAttrib("client");
        if(useraccount.length() == 0) {
            System.err.println("Missing client attribute");
            return null;
        }

        // The default of 0 doubles as the missing marker, so a ticket whose expires is exactly 0
        // is rejected.
        long expires = tktblk.getLongAttrib("expires", 0);
        if(expires == 0) {
            System.err.println("Missing expires attribute");
            return null;
        }

        // Looks for the key child of the ticket element and rebuilds a DESede key from its hex
        // text; null covers both an absent element and bytes rejected as a key.
        EncryptionKey skey = extractKey(tktblk);
        if(skey == null) {
            System.err.println("Missing key block");
            return null;
        }

        return new AuthenticationTicket(realm, useraccount, expires, skey);
    }

    /**
     * Mirror of extractEncryptedAuthenticationTicket for the esvcticket wrapper, with the same
     * checks in the same order, returning a ServiceTicket; the one-argument overload of the same
     * name does not decrypt.
     */
    public static ServiceTicket extractEncryptedServiceTicket(
        XNode enclosingBlock, EncryptionKey key)
    {
        /*
         * Based on the escaped data area get the encrypted svc ticket
         **/
        XNode esvc = enclosingBlock.findElement(X_ESVCTICKET);
        if (esvc == null)
        {
            System.err.println("Missing " + X_ESVCTICKET + " block");
            return null;
        }

        /*
         * Get the encrypted svc ticket data.
         * Then decrypt it
         **/
        String esvcstr = esvc.getContent();
        String desvcdata = null;

        try        { desvcdata = _ep.decrypt(key, esvcstr); }
        catch(EncryptionException ex)  { System.err.println(ex.toString()); }

        /*
         * From the decoded data extract the svc ticket
         **/

        Xmlp xmlp = new Xmlp();
        if(!xmlp.parse(desvcdata)) // Parses from a string
        {
            System.err.println("Failed to parse block");
            return null;
        }

        XNode svc = xmlp.getRoot();
        if(svc == null) {
            System.err.println("XML block has no root");
            return null;
        }

        XNode tktblk = svc.findElement(X_TICKET);
        if(tktblk == null) {
            System.err.println("Missing ticket block");
            return null;
        }

        String realm = tktblk.getAttrib("realm");
        if(realm.length() == 0) {
            System.err.println("Missing realm attribute");
            return null;
        }

        String useraccount = tktblk.getAttrib("client");
        if(useraccount.length() == 0) {
            System.err.println("Missing client attribute");
            return null;
        }

        long expires = tktblk.getLongAttrib("expires", 0);
        if(expires == 0) {
            System.err.println("Missing expires attribute");
            return null;
        }

        EncryptionKey skey = extractKey(tktblk);
        if(skey == null) {
            System.err.println("Missing key block");
            return null;
        }

        return new ServiceTicket(realm, useraccount, expires, skey);
    }


    /**
     * Writes the key bytes as hex text; extractKey and the TGT and service-ticket readers turn
     * that hex back into bytes with Hex.strToByteArray.
     */
    public static XNode makeKeyNode(EncryptionKey key)
    {
        XNode x = new XNode(X_KEY);

        x.setContent(Hex.toHexString(key.toByteArray()));

        return x;
    }

    /**
     * Reads a TGT from attributes placed directly on enclosingBlock, with account in place of the
     * client attribute used inside encrypted tickets, plus a hex key child. The nested eauthticket
     * element is stored still encrypted and is null when absent, since only the three attributes
     * and the key are checked.
     */
    public static TicketGrantingTicket extractTicketGrantingTicket(
        XNode enclosingBlock)
    {
        /*
         * Gather the attributes
         **/
        String account = enclosingBlock.getAttrib("account");
        if (account.length() == 0)
        {
            System.err.println("TGT has no account");
            return null;
        }

        String realm = enclosingBlock.getAttrib("realm");
        if (realm.length() == 0)
        {
            System.err.println("TGT has no realm");
            return null;
        }

        long expires = enclosingBlock.getLongAttrib("expires", 0);
        if (expires == 0)
        {
            System.err.println("TGT has no expiry time");
            return null;
        }

        /*
         * Embedded key
         **/
        XNode ks = enclosingBlock.findElement(X_KEY);
        EncryptionKey ksession = null;

        if (ks != null) {
            String kstr = ks.getContent();
            byte[] ba = Hex.strToByteArray(kstr);
            // The session key is always constructed as DESede here; a rejected key ends the method
            // with null.
            try {ksession = new EncryptionKey("DESede",ba); }
            catch(BadEncryptionKeyException ex) { System.err.println(ex.toString()); return null; }
        }
        else
        {
            System.err.println("TGT block has no key node");
            return null;
        }

        /*
         * The TGT is still encoded when we lift this out.
         */
        XNode eauthticket = enclosingBlock.findElement(X_EAUTHTICKET);

        return new TicketGrantingTicket(realm, account, expires, ksession, eauthticket);
    }


    /**
     * Same steps as extractTicketGrantingTicket but for a service ticket: the result keeps the
     * esvcticket element undecrypted, unlike the keyed overload, which decrypts it.
     */
    public static EncryptedServiceTicket extractEncryptedServiceTicket(
            XNode enclosingBlock)
    {
        /*
         * Gather the attributes
         **/
        String account = enclosingBlock.getAttrib("account");
        if (account.length() == 0) {
            System.err.println("svc ticket has no account");
            return null;
        }

        String realm = enclosingBlock.getAttrib("realm");
        if (realm.length() == 0) {
            System.err.println("svc ticket has no realm");
            return null;
        }

        long expires = enclosingBlock.getLongAttrib("expires", 0);
        if (expires == 0) {
            System.err.println("svc ticket has no expiry time");
            return null;
        }

        /*
         * Embedded key
         **/
        XNode ks = enclosingBlock.findElement(X_KEY);
        EncryptionKey ksession = null;

        if (ks != null) {
            String kstr = ks.getContent();
            byte[] ba = Hex.strToByteArray(kstr);
            try {ksession = new EncryptionKey("DESede", ba); }
            catch(BadEncryptionKeyException ex) { System.err.println(ex.toString()); return null; }
        } else {
            System.err.println("ticket block has no key node");
            return null;
        }

        /*
         * The svc ticket is still encoded when we lift this out.
         */
        XNode esvcticket = enclosingBlock.findElement(X_ESVCTICKET);

        return new EncryptedServiceTicket(realm, account, expires, ksession, esvcticket);
    }

    /**
     * Returns null either when root has no key element or when EncryptionKey rejects the decoded
     * bytes, printing a message in both cases.
     */
    public static EncryptionKey extractKey(XNode root)
    {
        XNode ks = root.findElement(X_KEY);

        if (ks == null)
        {
            System.err.println("node has no key");
            return null;
        }

        byte[] ba = Hex.strToByteArray(ks.getContent());
        EncryptionKey key = null;

        try {key = new EncryptionKey("DESede", ba);}
        catch(BadEncryptionKeyException ex) {
            System.err.println(ex.toString());
            return null;
        }

        return key;
    }

    /**
     * Serializes content with toString, encrypts that text with _ep and returns a new element
     * named nodeName holding the ciphertext as content; on encryption failure it returns null,
     * which makeEncrypted* callers pass straight on.
     */
    public static XNode encryptXmlBlock(XNode content, String nodeName, EncryptionKey key)
    {
        String data = content.toString();
        String edata = null;

        try               { edata = _ep.encrypt(key, data); }
        catch(EncryptionException ex) { System.out.println(ex); return null;}

        XNode x = new XNode(nodeName);
        x.setContent(edata);
        return x;
    }

    /**
     * Parses xml, requires its root to be named srcRootNodeName, then hands that root to the XNode
     * overload, which decrypts its text and requires the decrypted root to be destRootNodeName.
     * For example, extractEncryptedSessionToken passes esestoken as the source name and sestoken
     * as the destination name.
     */
    public static XNode decryptXmlBlock(String xml, String srcRootNodeName, EncryptionKey key, String destRootNodeName)
    {
        /*
         * Parse the data
         * The root node of the encrypted data block is srcRootNodeName
         */

        Xmlp xmlp = new Xmlp();
        if(!xmlp.parse(xml)) // Parses from a string
        {
            System.err.println("Failed to parse source xml");
            return null;
        }

        XNode root = xmlp.getRoot();
        if(root == null) {
            System.err.println("Source xml is empty");
            return null;
        }

        // compareToIgnoreCase makes the name check case-insensitive, so ESESTOKEN is accepted
        // where esestoken is expected.
        if(root.getName().compareToIgnoreCase(srcRootNodeName) != 0) {
            System.err.println("Source xml does not have expected root name: " +
                srcRootNodeName + " found: " + root.getName());
            return null;
        }

        /*
         * Extract the tag
         */
        return decryptXmlBlock(root, srcRootNodeName, key, destRootNodeName);
    }

    /**
     * xroot must hold ciphertext as its text content; srcRootNodeName is not consulted here, since
     * the String overload performs that check before calling.
     */
    public static XNode decryptXmlBlock(XNode xroot, String srcRootNodeName, EncryptionKey key, String destRootNodeName)
    {
        /*
         * Get the encrypted data
         * Then decrypt it
         */

        String edata = xroot.getContent();
        // An empty body is rejected before any decryption is attempted.
        if(edata.length() == 0) {
            System.err.println("Encrypted block is empty");
            return null;
        }

        EncryptionProvider crypto = new LocalEncryptionProvider();

        String dedata = null;

        try {
            dedata = crypto.decrypt(key, edata);
        }
        catch(EncryptionException ex) {
            System.err.println("Failed to decrypt enc block: " + ex.toString());
            return null;
        }

        /*
         * Reparse the decoded into xml
         */

        Xmlp xmlp = new Xmlp();
        if(xmlp.parse(dedata) == false) {
            System.err.println("Failed to parse decoded xml");
            return null;
        }

        XNode root = xmlp.getRoot();
        if(root == null)  {
            System.err.println("Decoded xml is empty");
            return null;
        }

        // A wrong key or wrong packet type is caught here when the decrypted text parses but has a
        // different root name.
        if(root.getName().compareToIgnoreCase(destRootNodeName) != 0)  {
            System.err.println("Decoded xml does not have expected root name: " + destRootNodeName + " found: " + root.getName());
            return null;
        }

        return root;
    }

    /**
     * Builds a sestoken element holding the service ticket's ticket element and an accesstoken
     * wrapper around the exported access token, then encrypts the whole block into esestoken. The
     * access token is derived with the server private key from SecurityConfiguration; if that
     * throws, null is returned with no message. extractEncryptedSessionToken reads this exact
     * layout back.
     */
    public static XNode makeEncryptedSessionToken(SessionToken token, EncryptionKey key)
    {
        XNode sestoken = new XNode(TicketProtocol.X_SESTOKEN);

        // Save service ticket
        ServiceTicket st = token.serviceTicket();
        XNode stn = _makeTicketNode(st);
        sestoken.addChild(stn);

        // create access token
        AccessToken at = null;
        try
        {
            at = token.accessToken(new LocalEncryptionProvider(),
            							SecurityConfiguration.serverPrivateKey());
        }
        catch(EncryptionException ex) {return null;}

        // save access token
        XNode ate = at.export();
        XNode atn = new XNode(TicketProtocol.X_ACCTOKEN);
        atn.addChild(ate);
        sestoken.addChild(atn);

        // encrypt the block
        return encryptXmlBlock(sestoken, TicketProtocol.X_ESESTOKEN, key);
    }

    /**
     * Inverse of makeEncryptedSessionToken: xml must have an esestoken root whose decrypted text
     * has a sestoken root. The service ticket is rebuilt with the same realm, client, expires and
     * key checks used for encrypted tickets, then the access token is parsed.
     */
    public static SessionToken extractEncryptedSessionToken(String xml, EncryptionKey key)
    {
        /*
         * decrypt block, extract root
         */

        XNode root = decryptXmlBlock(xml, X_ESESTOKEN, key, X_SESTOKEN);
        if(root == null) {
            System.err.println("Failed to decode session key");
            return null;
        }

        /*
         * Extract the service ticket
         **/
        XNode tktblk = root.findElement(X_TICKET);
        if(tktblk == null) {
            System.err.println("Missing ticket block");
            return null;
        }

        String realm = tktblk.getAttrib("realm");
        if(realm.length() == 0) {
            System.err.println("Missing realm attribute");
            return null;
        }

        String useraccount = tktblk.getAttrib("client");
        if(useraccount.length() == 0) {
            System.err.println("Missing client attribute");
            return null;
        }

        long expires = tktblk.getLongAttrib("expires", 0);
        if(expires == 0) {
            System.err.println("Missing expires attribute");
            return null;
        }

        EncryptionKey skey = extractKey(tktblk);
        if(skey == null) {
            System.err.println("Missing key block");
            return null;
        }

        ServiceTicket serviceTicket = new ServiceTicket(realm, useraccount, expires, skey);

        /**
        * Extract the access token
        **/
        XNode atwrapper = root.findElement(X_ACCTOKEN);
        if(atwrapper == null) {
            System.err.println("Access token block");
            return null;
        }

        // AccessToken.extractToken receives the accesstoken wrapper, not the exported element
        // inside it.
        AccessToken accessToken = AccessToken.extractToken(atwrapper);

        /*
         * Assemble the service objects into a session token
         */
        try {
        	// Uses the same SecurityConfiguration.serverPrivateKey() as makeEncryptedSessionToken,
        	// and takes the realm from the service ticket just parsed.
        	return new SessionToken(realm, serviceTicket, accessToken, new LocalEncryptionProvider(), SecurityConfiguration.serverPrivateKey());
        }
        catch(EncryptionException ex) {
            System.err.println("Failed to encode session key");
            return null;
        }
    }
}
