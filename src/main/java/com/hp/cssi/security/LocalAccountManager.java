/*
 * Administers locally stored user accounts and groups. Each public management call first checks
 * the caller's AccessToken against the administrators-only descriptor, then reads or writes
 * through a file-backed LocalStorageProvider rooted at the configured storage directory. Most
 * methods that take a name string expand it through SecurityConfiguration first, and existence
 * checks compare stored names case-insensitively. Successful writes are reported as
 * LocalAccountEvents through a shared static log provider. createInitialConfiguration seeds an
 * empty store from an XML list of account records, or with a default administrator, and main calls
 * it before listing anything.
 */
package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

public class LocalAccountManager implements SecurityConstants {
// ---------------------------------------------------------------------------
// MemberVars
// ---------------------------------------------------------------------------
  private static final String _name = "Local Account Manager";
  /**
   * This is the descriptor that every access check in this class uses. The constructor sets it to
   * the administrators-only descriptor.
   */
  private SecurityDescriptor _admin_sd;
  /**
   * The directory is read once, when the instance is created, so a later configuration change does
   * not move this manager's store.
   */
  private String _rootDirectoryPath = SecurityConfiguration.storageDirectory();
  private LocalStorageProvider _store;
  /**
   * The logger is shared by all instances; _logEvent skips logging when it is null.
   */
  private static LogProvider _logger = new DefaultLogProvider();

// ---------------------------------------------------------------------------
// Constructor
// ---------------------------------------------------------------------------
  public LocalAccountManager() throws LocalStorageException {
    
    // Field initializers run before the constructor body, so _rootDirectoryPath is already set
    // when the provider is created.
    _store = new FileStorageProvider(_rootDirectoryPath);
    _admin_sd = LocalSecurityManager.ADMINS_ONLY_SD;
    
  }

// ---------------------------------------------------------------------------
// initial configuration
// ---------------------------------------------------------------------------

  private XNode[] _getInitAccts() {
    // Any failure returns an empty array: a missing file, a path that cannot be resolved, a parse
    // error or an empty parse. createInitialConfiguration treats an empty array as a signal to
    // write the default administrator.
    File f = new File(SecurityConfiguration.configDir(),SecurityConfiguration.initialAccountsFileName);
    if(!f.exists()) return new XNode[0];
    
    String filepath = "";
    
    try {
      filepath = f.getCanonicalPath();
    } catch(IOException ex) {
      return new XNode[0];
    }
    
    XNode root = null;
    
    try {
      root = FileUtil.parseFile(filepath);
    } catch(IOException e) {
      System.err.println("The security configuration file: "+filepath+" is corrupt");
      return new XNode[0];
    }
    
    if(root == null) {
      System.err.println("The security configuration file: "+filepath+" is empty");
      return new XNode[0];
    }

    // For each account element, createInitialConfiguration reads the name, password and desc
    // attributes and the name attribute of each group child.
    return XNode.extractElements(root,"account");
  }
  
  /**
   * This only seeds an empty store and returns false as soon as any account exists. It returns
   * true when every record was written; with no records listed it writes the default
   * administrator account.
   */
  public boolean createInitialConfiguration() {

    // A storage error while listing is swallowed and leaves this array empty, so seeding still
    // goes ahead.
    String[] accts = new String[0];

    try {
      accts = _store.getUserAccounts();
    } catch(LocalStorageException ex) {
    }
    
    if(accts.length > 0) return false;
    
    XNode[] acctRecords = _getInitAccts();
    
    if(acctRecords.length == 0) {
    
      // The default record is an account named administrator with the same password. The group
      // loop below places it in the Administrators group.
      XNode acct = new XNode("account");
      acct.addAttrib("name","administrator");
      acct.addAttrib("password","administrator");
      XNode g = acct.createChild("group");
      g.addAttrib("name","Administrators");
      acctRecords = new XNode[] { acct };
    }
    
    LocalUserAccount lua;
    
    for(int i=0;i<acctRecords.length;i++) {
      String acctName = acctRecords[i].getAttrib("name");
      String acctPass = acctRecords[i].getAttrib("password");
      String acctDesc = acctRecords[i].getAttrib("desc");
      
      lua = null;
      
      try {
        // The stored account uses the expanded name. A SecurityException from the constructor ends
        // the whole seed with false.
        lua = new LocalUserAccount(SecurityConfiguration.expandAccountName(acctName),acctPass,acctDesc);
      } catch(SecurityException ex) {
        return false;
      }
     
      LocalUserAccount lua2 = null;

      try {
        // Accounts written in earlier passes stay in the store when a later record fails. That
        // partial seed makes the store non-empty, so any later call returns false at once.
        _store.writeUserAccount(lua);
      } catch(LocalStorageException writeEx) {
        System.err.println("Local account manager failed to write initial account data for: "+acctName);
        return false;
      }

      // read the account back to verify it was stored
      try {
        // The account is read back under the name as written in the record, not the expanded one.
        // A read failure leaves lua2 null, and the check below turns that into false.
        lua2 = _store.readUserAccount(acctName);
      } catch(LocalStorageException ex) {
        System.err.println("Local account manager failed to read account data");
      }
      
      if(lua2 == null || !lua.equals(lua2)) {
        System.err.println("Local account manager cannot create account: "+acctName);
        return false;
      }

      // Only the names Administrators and Users, in any letter case, map to the built-in groups.
      // Any other name is reported and skipped without failing the seed.
      String[] grps = XNode.extractElementNameAtts(acctRecords[i],"group","name");
      for(int j=0;j<grps.length;j++) {
        String groupName = null;
        if(grps[j].compareToIgnoreCase("Administrators")==0) {
          groupName = LocalSecurityAccounts.BUILTIN_ADMINS_GRP.fullName();
        } else if(grps[j].compareToIgnoreCase("Users")==0) {
          groupName = LocalSecurityAccounts.BUILTIN_USERS_GRP.fullName();
        }
        if(groupName == null) {
          System.err.println("Bad group for user: "+grps[j]+" "+acctName);
        } else {
          try {
            LocalUserGroup grp = null;
            try {
              // Any read failure is taken to mean the group does not exist yet. A new group is
              // then built under the expanded name and written below.
              grp = _store.readUserGroup(groupName);
            } catch(LocalStorageException readGroupEx) {
              grp = new LocalUserGroup(SecurityConfiguration.expandGroupName(groupName));
            }
            grp.addUser(SecurityConfiguration.expandAccountName(acctName));
            _store.writeUserGroup(grp);
          } catch(LocalStorageException groupWriteEx) {
            System.err.println("Local account manager cannot create group: "+grps[j]);
            return false;
          } catch(SecurityException ex) {
            System.err.println("Local account manager cannot create group: "+grps[j]);
            return false;
          }
        }
      }
    }
    
    return true;
  }
// ---------------------------------------------------------------------------
// log events
// ---------------------------------------------------------------------------
  private static void _logEvent(LocalAccountEvent event) {
    // Events are built only after the store write has succeeded, so a missing logger drops the
    // event without undoing that write.
    if(_logger != null) {
      _logger.log(event);
    }
  }

// ---------------------------------------------------------------------------
// Account management methods
// ---------------------------------------------------------------------------
  public String[] getAccounts(AccessToken token)
    throws AccessDeniedException, LocalStorageException {
    
    // The listing and read methods all pass GENERIC_READ; the methods that write pass
    // GENERIC_WRITE.
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_READ);
    return _store.getUserAccounts();
  }

  public LocalUserAccount getUserAccount(AccessToken token, String accountName)
    throws AccessDeniedException, LocalStorageException {
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_READ);
    // Callers may pass a name in any form that expandAccountName accepts; the store is read with
    // the expanded result.
    accountName = SecurityConfiguration.expandAccountName(accountName);
    return _store.readUserAccount(accountName);
  }

  public void addNewUserAccount(AccessToken token, LocalUserAccount account)
    throws AccessDeniedException, LocalStorageException, SecurityException {
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_WRITE);
    
    // Realm names compare case-insensitively, so an account from a realm differing only in letter
    // case is accepted.
    if(account.realm().compareToIgnoreCase(SecurityConfiguration.realm()) != 0)
      throw new SecurityException("cannot add account from foreign realm '"+account.realm()+"'");
        
    String[] accts = _store.getUserAccounts();
    
    boolean found = false;

    // This is a linear, case-insensitive scan of the stored names against the account's full name.
    // An account whose name differs from an existing one only in case is rejected as already
    // existing.
    for(int i=0;i<accts.length;i++) {
      if(accts[i].compareToIgnoreCase(account.fullName()) == 0) {
        found = true; break;
      }
    }
    
    if(found) {
      throw new LocalStorageException("Account already exists");
    } else {
      _store.writeUserAccount(account);
      // The event is logged only after the write returns; a write exception skips it.
      _logEvent(new LocalAccountEvent(token,_name,account.fullName(),"Add new user"));
    }
  }
  
  public void updateUserAccount(AccessToken token, LocalUserAccount account)
    throws AccessDeniedException, LocalStorageException {
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_WRITE);

    String[] accts = _store.getUserAccounts();
    
    boolean found = false;

    // This uses the same case-insensitive scan as addNewUserAccount, with the result inverted:
    // only an existing account may be rewritten.
    for(int i=0;i<accts.length;i++) {
      if(accts[i].compareToIgnoreCase(account.fullName()) == 0) {
        found = true; break;
      }
    }
    
    if(!found) {
      throw new LocalStorageException("Account does not exist");
    } else {
      _store.writeUserAccount(account);
      _logEvent(new LocalAccountEvent(token,_name,account.fullName(),"Update user"));
    }
  }

  public void updateUserAccount(AccessToken token, LocalUserAccount account, String[] groups)
    throws AccessDeniedException, LocalStorageException {
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_WRITE);
    // The account is written first. If a later group step throws, the account change stays and the
    // group memberships may be only partly updated.
    updateUserAccount(token,account);
    // Group names from the store are matched exactly, with case, unlike the account checks. A
    // requested name that matches no stored group is ignored.
    HashSet desiredGroups = new HashSet();
    for(int i=0;i<groups.length;i++) {
      desiredGroups.add(groups[i]);
    }
    String[] allGroups = getGroups(token);
    // Every stored group is rewritten, not just the changed ones: the account is added where
    // requested and removed everywhere else. Each group goes through updateGroup, so each one logs
    // its own event.
    for(int i=0;i<allGroups.length;i++) {
      LocalUserGroup lug = getGroup(token,allGroups[i]);
      if(desiredGroups.contains(allGroups[i])) {
        try {
          lug.addUser(account.fullName());
        } catch(SecurityException ex) {
          throw new LocalStorageException("Invalid user account");
        }
      }
      else {
        try {
          lug.removeUser(account.fullName());
        } catch(SecurityException ex) {
          throw new LocalStorageException("Invalid user account");
        }
      }
      updateGroup(token,lug);
    }
  }
  
  public void deleteUserAccount(AccessToken token, String accountName)
    throws AccessDeniedException, LocalStorageException {
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_WRITE);

    // The name is expanded first so that the existence check and the group cleanup both compare
    // against the same form.
    accountName = SecurityConfiguration.expandAccountName(accountName);
    
    String[] accts = _store.getUserAccounts();
    
    boolean found = false;

    for(int i=0;i<accts.length;i++) {
      if(accts[i].compareToIgnoreCase(accountName) == 0) {
        found = true; break;
      }
    }
    
    if(!found) {
      throw new LocalStorageException("Account does not exist");
    } else {
      _store.deleteUserAccount(accountName);
      _logEvent(new LocalAccountEvent(token,_name,accountName,"Delete user"));
      
      // After the account is gone, every group is scanned and the account is removed,
      // case-insensitively, from any group that lists it. Those groups are written straight to the
      // store, so no group events are logged here.
      String[] groups = _store.getUserGroups();

      for(int i=0;i<groups.length;i++) {
        LocalUserGroup lug = _store.readUserGroup(groups[i]);
        String[] members = lug.getMembers();
        for(int j=0;j<members.length;j++) {
          if(members[j].compareToIgnoreCase(accountName)==0) {
            try {
              lug.removeUser(accountName);
            } catch(SecurityException ex) {
              throw new LocalStorageException("Invalid user account");
            }
            _store.writeUserGroup(lug);
          }
        }
      }
    }
  }

  public String[] getUserGroups(AccessToken token, String accountName)
    throws AccessDeniedException, LocalStorageException {

    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_READ);

    accountName = SecurityConfiguration.expandAccountName(accountName);
    
    ArrayList al = new ArrayList(5);
    // getGroups repeats the read access check. Each group is then read directly from the store,
    // and matching groups are returned under the names getUserGroups listed.
    String[] allgrps = getGroups(token);
    for(int i=0;i<allgrps.length;i++) {
      LocalUserGroup lug = _store.readUserGroup(allgrps[i]);
      if(lug.isMember(accountName)) al.add(allgrps[i]);
    }
    return (String[]) al.toArray(new String[0]);
  }
// ---------------------------------------------------------------------------
// Group management methods
// ---------------------------------------------------------------------------
  public String[] getGroups(AccessToken token)
    throws AccessDeniedException, LocalStorageException {
    
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_READ);
    return _store.getUserGroups();
  }
  
  public LocalUserGroup getGroup(AccessToken token, String groupName)
    throws AccessDeniedException, LocalStorageException {
      
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_READ);
    groupName = SecurityConfiguration.expandGroupName(groupName);
    LocalUserGroup group = _store.readUserGroup(groupName);
    // Each lookup also prints the group to standard output.
    System.out.println("LocalAccountManager.getGroup: "+group.toString());
    return group;
  }
  
  public void updateGroup(AccessToken token, LocalUserGroup group)
    throws AccessDeniedException, LocalStorageException {
    System.out.println("LocalAccountManager.updateGroup: "+group.toString());
    LocalSecurityManager.checkAccess(token,_admin_sd,GENERIC_WRITE);
    // The group is stored as passed, without name expansion, and one Update group event follows a
    // successful write.
    _store.writeUserGroup(group);
    _logEvent(new LocalAccountEvent(token,_name,group.fullName(),"Update group"));
  }

// ---------------------------------------------------------------------------
// test access methods
// ---------------------------------------------------------------------------
  
  public static void main(String[] args) {
  
    // The console check seeds the store if it is empty and logs in. It then prints every account
    // with its groups and every group with its members.
    LocalAccountManager lam = null;
    
    try {
      lam = new LocalAccountManager();
    } catch(LocalStorageException initEx) {
      System.err.println(initEx);
      return;
    }
    
    System.out.println("Attempting initial configuration");
    lam.createInitialConfiguration();
    InputStreamReader isr = new InputStreamReader(System.in);
    BufferedReader br = new BufferedReader(isr);

    System.out.print("Account: ");
    String acct = "";
    try {
      acct = br.readLine().trim();
    } catch(IOException readAcctEx) {
      System.err.println(readAcctEx);
      return;
    }
    
    AccessToken token = null;
    
    // An empty account name skips the password prompt and login and uses the system access token.
    if(acct.length() == 0) {
      token = LocalSecurityManager.SYSTEM_ACCESS_TOKEN;
    } else {
      System.out.print("Password: ");

      String pass = "";

      try {
        pass = br.readLine();
      } catch(IOException readPassEx) {
        System.err.println(readPassEx);
        return;
      }

      System.out.println("Attempting login");

      try {
        token = LocalSecurityManager.logonUser(acct,pass);
      } catch(AuthenticationException loginEx) {
        System.err.println("Login failed: "+loginEx.toString());
        return;
      }

      System.out.println("User: "+acct+" logged in OK");
    }
    
    try {
      System.out.println("Local accounts:");
      // Each listing call does its own access check, so a token without administrator rights stops
      // at the first call with Access denied.
      String[] accts = lam.getAccounts(token);
      for(int i=0;i<accts.length;i++) {
        System.out.println("  "+accts[i]);
        String[] grps = lam.getUserGroups(token,accts[i]);
        for(int j=0;j<grps.length;j++) System.out.println("    "+grps[j]);
      }
      System.out.println("Groups:");
      String[] groups = lam.getGroups(token);
      for(int i=0;i<groups.length;i++) {
        System.out.println("  "+groups[i]);
        LocalUserGroup lug = lam.getGroup(token,groups[i]);
        String[] members = lug.getMembers();
        for(int j=0;j<members.length;j++) System.out.println("    "+members[j]);
      }

    } catch(AccessDeniedException ex) {
      System.err.println("Access denied");
    } catch(LocalStorageException ex) {
      System.err.println("Local storage exception: "+ex.toString());
    }
  }

}
