package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

/**
  * The LocalTicketManager receives authentication and service
  * ticket requests from other components of the system.
  * These requests are formulated in clear text XMLP and the
  * LocalTicketManager responds with XMLP formulated data.  Under
  * normal operation, all data is encrypted so this clear text
  * communication between other components and the LocalTicketManager
  * is safe.
  */
public class LocalTicketManager implements SecurityConstants
{
  private static EncryptionKey _tgsKey = null;
  private static EncryptionProvider _lep = new LocalEncryptionProvider();
  private static final long TICKET_LIFETIME_MS = 60L * 60L * 8L * 1000L; // 8 hours
  private static final String _realm = SecurityConfiguration.localMachineName();

  private static final AccessToken _tgsToken = LocalSecurityManager.SYSTEM_ACCESS_TOKEN;


  static
  {
    try
    {
      _tgsKey = new EncryptionKey(ENCRYPTION_ALGORITHM, "TicketGrantingServerPrivateKey");
    }
    catch(BadEncryptionKeyException ex)
    {
      System.err.println(ex);
      throw new RuntimeException(ex);
    }
  }


  public static String realm()
  { return _realm; }

  /**
    * Entry point for requesting an authentication ticket,
    * a service ticket or a service login.  Output is a
    * response string.
    */
  public static String requestTicket(String request)
  {
    try
    {
      Xmlp xmlp = new Xmlp();

      if(! xmlp.parse(request))
        throw new TicketProtocolException(TicketProtocolException.PARSE_FAILED);

      XNode root = xmlp.getRoot();

      if(root == null)
        throw new TicketProtocolException(TicketProtocolException.NO_XML_ROOT);

      String req = root.getName();

      if(req.compareToIgnoreCase("authrequest") == 0)
        return _handleAuthRequest(root);

      else if(req.compareToIgnoreCase("svcrequest") == 0)
        return _handleServiceRequest(root);

      else if(req.compareToIgnoreCase("svcloginrequest") == 0)
        return _handleSvcLoginRequest(root);

      else
        throw new TicketProtocolException(TicketProtocolException.BAD_REQ, req);
    }
    catch(TicketProtocolException ex)
    {
      System.err.println(ex.toString());
      return _requestFailed(ex);
    }
  }

  /**
    * Create a response message for a failed request
    */
  private static String _requestFailed(TicketProtocolException ex)
  {
    XNode root = new XNode("response");
    root.addAttrib("code", ex.errno());
    root.addAttrib("description", ex.toString());

    return root.toString();
  }

  /**
  * Returns an encrypted response to an authentication request.
    */
  private static String _handleAuthRequest(XNode req) throws TicketProtocolException
  {
    String account = req.getAttrib("account");

    if(account.length() == 0)
      throw new TicketProtocolException(TicketProtocolException.BAD_REQ_ACCT);

    // Retrieve password from local storage
    LocalAccountManager lam = null;
    LocalUserAccount lua = null;
    try
    {
      lam = new LocalAccountManager();
    }
    catch(LocalStorageException ex)
    {
      System.err.println(ex);
      throw new TicketProtocolException(TicketProtocolException.NO_LAM_ACCESS);
    }

    try
    {
      lua = lam.getUserAccount(_tgsToken, account);
    }
    catch(LocalStorageException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.NO_LAM_ACCESS);
    }
    catch(AccessDeniedException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.NO_LAM_ACCESS);
    }

    String password = lua.password();

    // Generate session key
    EncryptionKey ks = null;

    try
    {
      ks = new EncryptionKey(ENCRYPTION_ALGORITHM);
    }
    catch(BadEncryptionKeyException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.BAD_ENC_KEY);
    }

    XNode ksession = new XNode("key");
    ksession.setContent(Hex.toHexString(ks.toByteArray()));

    // Create authentication ticket
    long expires = System.currentTimeMillis() + TICKET_LIFETIME_MS;
    AuthenticationTicket authtkt = new AuthenticationTicket(_realm, account, expires, ks);

    // Encrypt authentication ticket
    XNode etgt = TicketProtocol.makeEncryptedAuthenticationTicket(authtkt, _tgsKey);

    // Assemble response

    XNode authresponse = new XNode("authresponse");
    authresponse.addAttrib("realm", _realm);
    authresponse.addAttrib("account", account);
    authresponse.addAttrib("expires", expires);
    authresponse.addChild(etgt);
    authresponse.addChild(ksession);

    // Encrypt response
    EncryptionKey ukey = null;
    String eresp = null;

    try
    {
      ukey = _lep.passwordToKey(password);
    }
    catch(BadEncryptionKeyException ex4)
    {
      throw new TicketProtocolException(TicketProtocolException.BAD_ENC_KEY);
    }

    try
    {
      eresp = _lep.encrypt(ukey, authresponse.toString());
    }
    catch(EncryptionException ex3)
    {
      throw new TicketProtocolException(TicketProtocolException.ENCRYPT_FAILED);
    }

    XNode response = new XNode("response");

    response.addAttrib("code", "0");
    response.setContent(eresp);

    // The clear text response holds the session key, so only the account is logged
    System.out.println("LocalTicketManager returning auth ticket for account: " + account);
    System.out.println("LocalTicketManager returning encrypted auth ticket: " + response.toString());

    // Return
    return response.toString();
  }

  /**
    * Returns an encrypted response to a service request
    * containing an XMLP string which encodes a service ticket
    * and a service session key.
    */
  private static String _handleServiceRequest(XNode req) throws TicketProtocolException
  {
    AuthenticationTicket authtkt = TicketProtocol.extractEncryptedAuthenticationTicket(req, _tgsKey);

    if(authtkt == null)
      throw new TicketProtocolException(TicketProtocolException.MISSING_AUTH_TKT);

    if(authtkt.timeToExpire() == 0)
      throw new TicketProtocolException(TicketProtocolException.TKT_EXPIRED);

    if(authtkt.realm().compareToIgnoreCase(_realm) != 0)
      throw new TicketProtocolException(TicketProtocolException.WRONG_REALM);

    XNode esrq = req.findElement("esrvreqinfo");

    if(esrq == null)
      throw new TicketProtocolException(TicketProtocolException.BAD_REQ_CONTENT);

    // Decrypt the service request info
    String esrqstr = esrq.getContent();
    String desrqdata = null;
    try
    {
      desrqdata = _lep.decrypt(authtkt.sessionKey(), esrqstr);
    }
    catch(EncryptionException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.DECRYPT_FAILED);
    }

    // Parse and read the service name
    Xmlp xmlp = new Xmlp();

    if(! xmlp.parse(desrqdata))
      throw new TicketProtocolException(TicketProtocolException.PARSE_FAILED);

    XNode rqroot = xmlp.getRoot();

    if(rqroot == null)
      throw new TicketProtocolException(TicketProtocolException.NO_XML_ROOT);

    XNode svc = rqroot.findElement("service");

    if(svc == null)
      throw new TicketProtocolException(TicketProtocolException.BAD_REQ_CONTENT);

    String servicename = svc.getAttrib("name");

    if(servicename.length() == 0)
      throw new TicketProtocolException(TicketProtocolException.BAD_REQ_CONTENT);

    System.out.println("Received service request for service: " + servicename);


    // Create the service response
    XNode srvticket = new XNode("srvticket");

    XNode user = srvticket.createChild("user");
    user.addAttrib("account", authtkt.clientName());


    // Generate session key
    EncryptionKey kss = null;

    try
    {
      kss = new EncryptionKey(ENCRYPTION_ALGORITHM);
    }
    catch(BadEncryptionKeyException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.BAD_ENC_KEY);
    }

    XNode srvsessionkey = new XNode("key");
    srvsessionkey.setContent(Hex.toHexString(kss.toByteArray()));


    // Create service ticket
    long expires = System.currentTimeMillis() + TICKET_LIFETIME_MS;
    ServiceTicket svctkt = new ServiceTicket(_realm, authtkt.clientName(), expires, kss);

    // Encrypt service ticket with the Ticket Granting Service key
    XNode esvc = TicketProtocol.makeEncryptedServiceTicket(svctkt, _tgsKey);


    // Assemble response

    XNode clientsrvticket = new XNode("clientsrvticket");
    clientsrvticket.addAttrib("realm", authtkt.realm());
    clientsrvticket.addAttrib("account", authtkt.clientName());
    clientsrvticket.addAttrib("expires", expires);
    clientsrvticket.addChild(esvc);
    clientsrvticket.addChild(srvsessionkey);

    // Encrypt response

    String eticketstr = null;
    try
    {
      eticketstr = _lep.encrypt(authtkt.sessionKey(), clientsrvticket.toString());
    }
    catch(EncryptionException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.ENCRYPT_FAILED);
    }

    XNode response = new XNode("response");
    response.addAttrib("code", "0");
    response.setContent(eticketstr);

    // The clear text ticket holds the service session key, so only the account is logged
    System.out.println("LocalTicketManager returning service ticket for account: " + authtkt.clientName());
    System.out.println("LocalTicketManager returning encrypted service ticket: " + response.toString());

    return response.toString();
  }

  /**
  * Returns an encrypted response to a login request.
  * The request contains a ticket that is able to log
  * onto the requested service.
  */
  private static String _handleSvcLoginRequest(XNode req) throws TicketProtocolException
  {
    System.out.println("LocalTicketManager: login attempt");
    System.out.println(req);

    ServiceTicket svctkt = TicketProtocol.extractEncryptedServiceTicket(req, _tgsKey);

    if(svctkt == null)
      throw new TicketProtocolException(TicketProtocolException.LOGIN_NO_TICKET);

    // Local system login; this can be replaced to login to another
        // security manager as required.
    AccessToken token = null;
    SessionToken st = null;
    try
    {
      System.out.println("Attempting local login");
      token = LocalSecurityManager.logonUser(svctkt);
    }
    catch(AuthenticationException ex2)
    {
      throw new TicketProtocolException(TicketProtocolException.LOGIN_AUTH_FAILED);
    }

    // Create the session token inside an encrypted key store.
    try
    {
      st = new SessionToken(_realm, svctkt, token, new LocalEncryptionProvider(), SecurityConfiguration.serverPrivateKey());
    }
    catch(EncryptionException ex)
    {
      throw new TicketProtocolException(TicketProtocolException.ENCRYPT_FAILED);
    }

    XNode enctoken = TicketProtocol.makeEncryptedSessionToken(st, _tgsKey);

    XNode response = new XNode("response");
    response.addAttrib("code", "0");
    response.addChild(enctoken);


    System.out.println("LocalTicketManager returning session token " + st.toString());
    System.out.println("LocalTicketManager returning encrypted session token: " + response.toString());

    return response.toString();
  }


  /**
  * Decrypts and extracts the contents of the given data.
  * The extracted session token can be used for server
  * authentication and authorization.
    */
  public static SessionToken extractSessionToken(String data) throws TicketProtocolException
  {
    return TicketProtocol.extractEncryptedSessionToken(data, _tgsKey);
  }
}
