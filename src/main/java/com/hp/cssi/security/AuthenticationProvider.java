package com.hp.cssi.security;

/**
 * This interface class defines the methods providers
 * need to implement to provide authentication functionality.
 *
 */
public
interface AuthenticationProvider
{
   /**
    * logonUser
    *
    * Perform an initial-logon for the specified user given the supplied
    * credentials.
    *
    * @param userAccount User account requesting service.
    * @param credential credential, such as a user password.
    * @throws AuthenticationException if the authentication fails.
    **/
   AccessToken logonUser(String userAccount, String credential)
      throws AuthenticationException;


   /**
    * logonUser
    *
    * Perform a logon for the specified authentication ticket.
    *
    * @param ticket with which to obtain the Access Token
    * @throws AuthenticationException if the authentication fails.
    **/
   AccessToken logonUser(Ticket ticket)
      throws AuthenticationException;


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
