package com.hp.cssi.security;

/**
  * Interface for the persistent storage of local security data.
  * <p>
  * 
  */
public interface LocalStorageProvider
{
  SecurityDescriptor readSecurityDescriptor(String objectID) throws LocalStorageException;
  void writeSecurityDescriptor(String objectID, SecurityDescriptor sd) throws LocalStorageException;

  LocalUserAccount readUserAccount(String account) throws LocalStorageException;
  void writeUserAccount(LocalUserAccount account) throws LocalStorageException;

  /**
    * Returns array of all LocalUserAccount fullnames (account@realm) identifiers
    * stored in local storage.
    */
  String[] getUserAccounts() throws LocalStorageException;

  /**
    * Removes the given user from permanent storage if present
    * No action if not present
    */
  void deleteUserAccount(String account) throws LocalStorageException;

  LocalUserGroup readUserGroup(String group) throws LocalStorageException;
  void writeUserGroup(LocalUserGroup group) throws LocalStorageException;
  
  /**
    * Returns array of all LocalUserGroup fullnames (group@realm) identifiers
    * stored in local storage.
    */
  String[] getUserGroups() throws LocalStorageException;
}
