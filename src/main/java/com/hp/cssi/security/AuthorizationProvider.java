package com.hp.cssi.security;

/**
 * This interface class defines the methods providers
 * need to implement to provide authorization functionality.
 *
 */
public
interface AuthorizationProvider
{
   /**
    * checkAccess
    *
    * Obtain a decision regarding use access based on the
    * user accessToken and the target securityDescriptor.
    *
    * AccessDeniedException
    *
    * This is thrown when the access check was performed
    * and the requested access is denied.
    *
    * @param accessToken User account and groups requesting service.
    * @param sd security descriptor of target resource
    * @param permissions a 64-bit bitmask describing the requested permissions
    * @throws AccessDeniedException when access is denied.
    **/
   void checkAccess(AccessToken accessToken, SecurityDescriptor sd, long permissions)
      throws AccessDeniedException;


   /**
    * description
    *
    * Returns a description of this particular provider, useful in
    * an administration utility program.
    *
    * @return a String containing the provider description.
    **/
   String description();
}
