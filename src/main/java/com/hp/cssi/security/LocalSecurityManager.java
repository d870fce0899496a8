package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* Local Security Manager<br>
*
*
*/
public class LocalSecurityManager implements SecurityConstants
{
  private static List _authorizationProviders = new ArrayList(2);
  private static List _authenticationProviders = new ArrayList(4);
  private static LogProvider _logger = new DefaultLogProvider();
  private static final String _description = "Local Security Manager";


  /**
    * Access restricted to administrators.
    */
  public static SecurityDescriptor ADMINS_ONLY_SD = null;

  /**
  * Common access to anyone who can log in.
  */
 public static SecurityDescriptor COMMON_ACCESS_SD = null;

  public static AccessToken SYSTEM_ACCESS_TOKEN = null;

  static
  {
    COMMON_ACCESS_SD = createSystemSecurityDescriptor(_description);
    // Admins are granted all access, everyone else is granted
    // just basic access.
    COMMON_ACCESS_SD.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_ADMINS_GRP, GENERIC_ALL);
    COMMON_ACCESS_SD.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP, GENERIC_READ);

    ADMINS_ONLY_SD = createSystemSecurityDescriptor(_description);
    ADMINS_ONLY_SD.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_ADMINS_GRP, GENERIC_ALL);

    SYSTEM_ACCESS_TOKEN = new AccessToken(LocalSecurityAccounts.SYSTEM_ACCOUNT.fullName(),
        LocalSecurityAccounts.BUILTIN_ADMINS_GRP.fullName());


    _loadConfiguration();
  }

  private static void _loadConfiguration()
  {
    System.out.println("Loading the Local Security Manager configuration");

    _authorizationProviders.add(new LocalAuthorizationProvider());

    // This shouldn't be a default, there may be cases
    // where you don't need a local SAM.

    String[] authens = SecurityConfiguration.authenticationProviders();

    for(int i = 0; i < authens.length; i++)
    {
      if(authens[i].compareToIgnoreCase("local") == 0)
      {
        try
        {
          _authenticationProviders.add(new LocalAuthenticationProvider());
          System.out.println("Loaded the local authentication provider");
        }
        catch(LocalStorageException ex)
        {
          System.err.println("The LSM could not create an instance of the local authentication provider");
        }
      }
      else if(authens[i].compareToIgnoreCase("Windows") == 0)
      {
        _authenticationProviders.add(new WindowsAuthenticationProvider());
        System.out.println("Loaded the Windows authentication provider");

      }
      else
        System.err.println("Unknown authentication provder: " + authens[i] + " ignored");
    }
  }


  public static void setLogProvider(LogProvider provider)
  {
    _logger = provider;
  }

  private static void _logEvent(SecurityEvent event)
  {
    if(_logger != null)
      _logger.log(event);
  }

  /**
  * Write an entry in the access audit log.
    * Audit logging for successful access must be explicitly requested
    * by the application using this method.
  */
  public static void auditLogEntry(String source, String userAccount, SecurityDescriptor sd, long permissions)
  {
    _logEvent(new AuditEvent(source, userAccount, sd, permissions));
  }


  /**
  * Returns true if the given access would be granted by the authorization providers.
  */
  public static boolean wouldAccessBeAllowed(AccessToken token, SecurityDescriptor sd, long permissions, GenericPermissionMap map)
  {
    if(token == null)
      return(false);

    if(sd == null)
      return(false);

    if(map == null)
      // use default mapping
      map = new GenericPermissionMap();

    permissions = map.mapPermissions(permissions);

    for( Iterator it = _authorizationProviders.iterator(); it.hasNext(); )
    {
      AuthorizationProvider ap = (AuthorizationProvider) it.next();
      try
      {
        ap.checkAccess(token, sd, permissions);

        return true;
      }
      catch(AccessDeniedException adex)
      {
        continue;
      }
    }

    return false;
  }

  public static boolean wouldAccessBeAllowed(AccessToken token, SecurityDescriptor sd, long permissions)
  {
        return wouldAccessBeAllowed(token, sd, permissions, null);
  }

  public static boolean wouldAccessBeAllowed(SecurityDescriptor sd, long permissions)
  {
        AccessToken token = ThreadAccessToken.get();
        return wouldAccessBeAllowed(token, sd, permissions, null);
  }


  /**
  * Check the access privileges of the given user.
  * <p>
  * @throws AccessDeniedException if the access is denied
  */
  public static void checkAccess(AccessToken token, SecurityDescriptor sd, long permissions, GenericPermissionMap map) throws AccessDeniedException
  {
    if(token == null)
    {
      _logEvent(new AccessDeniedEvent(_description, "Unknown", sd, permissions, "null token"));
      throw new AccessDeniedException(_description, "Access denied", "Unknown", sd, permissions);
    }

    if(sd == null)
    {
      _logEvent(new AccessDeniedEvent(_description, "Unknown", sd, permissions, "null descriptor"));
      throw new AccessDeniedException(_description, "Access denied", token.account(), sd, permissions);
    }

    if(map == null)
      // use default mapping
      map = new GenericPermissionMap();

    permissions = map.mapPermissions(permissions);

    for( Iterator it = _authorizationProviders.iterator(); it.hasNext(); )
    {
      AuthorizationProvider ap = (AuthorizationProvider) it.next();
      try
      {
        ap.checkAccess(token, sd, permissions);
        return;
      }
      catch(AccessDeniedException adex)
      {
        _logEvent(new AccessDeniedEvent(adex.source, adex.userAccount, adex.securityDescriptor, adex.requestedPermissions));
        throw adex;
      }
    }

    _logEvent(new AccessDeniedEvent(_description, token.account(), sd, permissions));
    throw new AccessDeniedException(_description, "Access denied", token.account(), sd, permissions);
  }

  public static void checkAccess(SecurityDescriptor sd, long permissions, GenericPermissionMap map) throws AccessDeniedException
  {
        AccessToken token = ThreadAccessToken.get();
        checkAccess(token, sd, permissions, map);
  }


  public static void checkAccess(AccessToken token, SecurityDescriptor sd, long permissions) throws AccessDeniedException
  {
    checkAccess(token, sd, permissions, null);
  }

  public static void checkAccess(SecurityDescriptor sd, long permissions) throws AccessDeniedException
  {
    AccessToken token = ThreadAccessToken.get();
    checkAccess(token, sd, permissions, null);
  }


  /**
  * Log a user name and password into the system.  Returns an access
    * token if the login is successful.
    */
  public static AccessToken logonUser(String accountName, String password) throws AuthenticationException
  {
    for( Iterator it = _authenticationProviders.iterator(); it.hasNext(); )
    {
      AuthenticationProvider ap = (AuthenticationProvider) it.next();
      try
      {
        AccessToken tok = ap.logonUser(accountName, password);
        _logEvent(new GoodLoginEvent(_description, tok.account()));
        ThreadAccessToken.attach(tok);
        return tok;
      }
      catch(AuthenticationException ex)
      {
        continue;
      }
    }

    _logEvent(new FailedLoginEvent(_description, accountName));
    throw new AuthenticationException(_description, accountName);
  }

  /**
    * Log a user name into the system.  The user must have a validated
    * Ticket.  If so an access token is granted.
  */
  public static AccessToken logonUser(Ticket ticket) throws AuthenticationException
  {
    for( Iterator it = _authenticationProviders.iterator(); it.hasNext(); )
    {
      AuthenticationProvider ap = (AuthenticationProvider) it.next();
      try
      {
        AccessToken tok = ap.logonUser(ticket);
        _logEvent(new GoodLoginEvent(_description, tok.account()));
        ThreadAccessToken.attach(tok);
        return tok;
      }
      catch(AuthenticationException ex)
      {
        continue;
      }
    }

    _logEvent(new FailedLoginEvent(_description, ticket.clientName()));
    throw new AuthenticationException(_description, ticket.clientName());

  }


  /**
  * Returns a SecurityDescriptor that is appropriate for a new object
  * created by the current thread
  */
  public static SecurityDescriptor createSecurityDescriptor(String objectID)
  {
    // Default owner is user that created the object
    // But if owner is an administrator, set the owning group as administrators.
    // Thread must have access token to call this method

    AccessToken token = ThreadAccessToken.get();

    String account = token.account();
    String[] groups = token.groups();

    Principal owner = Principal.makeUser(account);

    for(int i = 0; i < groups.length; i++)
    {
      if(groups[i].compareToIgnoreCase(LocalSecurityAccounts.BUILTIN_ADMINS_GRP.fullName()) == 0)
      {
        System.out.println("SD owner set to: " + LocalSecurityAccounts.BUILTIN_ADMINS_GRP.toString());
        owner = LocalSecurityAccounts.BUILTIN_ADMINS_GRP;
        break;
      }
    }

    return new SecurityDescriptor(owner, objectID);
  }

  /**
    * Creates a SecurityDescriptor appropriate for a system level
    * service to create a secured object.  (Normally created by
    * the user context of the system/kernel rather than by the
    * user context of a thread using the service.)
    */
  public static SecurityDescriptor createSystemSecurityDescriptor(String objectID)
  {
    return new SecurityDescriptor(LocalSecurityAccounts.SYSTEM_ACCOUNT, objectID);
  }

  //----------------------------------------------------------
  // Test Harness
  //----------------------------------------------------------

  public static void main(String[] args)
  {
    System.out.println("LSM configuration:");

    for(Iterator it = _authorizationProviders.iterator(); it.hasNext(); )
    {
      AuthorizationProvider ap = (AuthorizationProvider) it.next();
      System.out.println("Authorization provider: " + ap.description());
    }

    for(Iterator it = _authenticationProviders.iterator(); it.hasNext(); )
    {
      AuthenticationProvider ap = (AuthenticationProvider) it.next();
      System.out.println("Authentication provider: " + ap.description());
    }

    String account = "administrator";
    String password = account;

    try
    {
       logonUser(account, password);
     }
    catch(AuthenticationException ex)
    {
      System.err.println("Logon failed");
      return;
    }

    Principal admins = LocalSecurityAccounts.BUILTIN_ADMINS_GRP;

    // make an object
    SecurityDescriptor sd = new SecurityDescriptor(admins, "Test object");
    sd.addDaclAcceptAce(admins, GENERIC_READ | GENERIC_WRITE | GENERIC_EXECUTE);
    sd.addDaclDenyAce(Principal.makeUser("BadBoy", SecurityConfiguration.realm()), GENERIC_READ | GENERIC_WRITE | GENERIC_EXECUTE);
    sd.addDaclDenyAce(Principal.makeUser("SampleUser", SecurityConfiguration.realm()), GENERIC_READ | GENERIC_WRITE | GENERIC_EXECUTE);

    // A read request
    try
    {
      checkAccess(sd, GENERIC_READ);
      System.out.println(account + " is granted access");
    }
    catch (AccessDeniedException ex1)
    {
      System.out.println(account + " is NOT granted access");
    }
  }

}
