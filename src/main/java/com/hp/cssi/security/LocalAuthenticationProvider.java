package com.hp.cssi.security;

/**
 * Authenticates local accounts.  Stores details about
 * local accounts for use by the authenticator.
 */
public class LocalAuthenticationProvider implements
        AuthenticationProvider, SecurityConstants {

    private LocalAccountManager _lam = new LocalAccountManager();
    private AccessToken _token = LocalSecurityManager.SYSTEM_ACCESS_TOKEN;

    /**
     * Instantiate the local authentication provider.
     */
    public LocalAuthenticationProvider() throws LocalStorageException {
    }

    public String description() {
        return "Local Authentication Provider";
    }

    /**
     * Authenticate a user who is attempting to log on using a account name
     * and password specified in clear text.
     * <p>Note well: An encoded password would be better and safer.
     * @param  accountName       String of the account name
     * @param  password          String of the password
     * @return                   An access token that authorizes operations
     *                           on behalf of the specified user
     * @throws AuthenticationException  Authentication failed
     */
    public AccessToken logonUser(String accountName, String password)
        throws AuthenticationException {

        LocalUserAccount lua = null;

        //
        // Fetch data about the account
        //
        try {
            lua = _lam.getUserAccount(_token, accountName);
        } catch (LocalStorageException ex) {
            System.err.println(
                "The account could not be authenticated because of a local " +
                "storage problem: " + ex.toString());
            throw new AuthenticationException(description(), accountName);

        } catch (AccessDeniedException ex) {
            System.err.println(
                "The account could not be authenticated because the local " +
                "authentication provder does not have the right credentials");
            throw new AuthenticationException(description(), accountName);
        }

        //
        // Validate the password
        //
        if (password.compareTo(lua.password()) != 0) {
            System.err.println(description() + ": Bad password for user: " + accountName);
            throw new AuthenticationException(description(), accountName);
        }

        //
        // Get a list of group memberships for the account
        //
        String[] groups = null;

        try {
            groups = _lam.getUserGroups(_token, accountName);
        } catch (LocalStorageException ex) {
            System.err.println(
                "The account could not be authenticated because of a local " +
                "storage problem: " + ex.toString());
            throw new AuthenticationException(description(), accountName);

        } catch (AccessDeniedException ex) {
            System.err.println(
                "The account could not be authenticated because the local " +
                "authentication provder does not have the right credentials");
            throw new AuthenticationException(description(), accountName);
        }

        //
        // Everything is OK; build an authorization token that will be
        // returned to the caller
        //
        String fqn = accountName + "@" + SecurityConfiguration.localMachineName();
        return new AccessToken(fqn, groups);
    }

    /**
     * Authenticate a user who is attempting to log on using a ticket.
     * Only an unexpired ticket of this realm is honoured.
     * @param  ticket            Ticket sent by the client
     * @return An access token on success which contains information that is
     *         used by the <code>AuthorizationProvider</code> to determine
     *         access to local resources.
     * @throws AuthenticationException Authentication failed
     */
    public AccessToken logonUser(Ticket ticket) throws AuthenticationException {

         //
         // The Ticket contains, among other things, the username...
         //
         String accountName = ticket.clientName();

        if (ticket.timeToExpire() == 0 ||
            ticket.realm().compareToIgnoreCase(SecurityConfiguration.realm()) != 0) {
            System.err.println(description() + ": Expired or foreign ticket for user: " + accountName);
            throw new AuthenticationException(description(), accountName);
        }

        LocalUserAccount lua = null;

        //
        // Fetch data about the account
        //
        try {
            lua = _lam.getUserAccount(_token, accountName);
        } catch (LocalStorageException ex) {
            System.err.println(
                "The account could not be authenticated because of a local " +
                "storage problem: " + ex.toString());
            throw new AuthenticationException(description(), accountName);

        } catch (AccessDeniedException ex) {
            System.err.println(
                "The account could not be authenticated because the local " +
                "authentication provder does not have the right credentials");
            throw new AuthenticationException(description(), accountName);
        }

        //
        // Get a list of group memberships for the account
        //
        String[] groups = null;

        try {
            groups = _lam.getUserGroups(_token, accountName);
        } catch (LocalStorageException ex) {
            System.err.println(
                "The account could not be authenticated because of a local " +
                "storage problem: " + ex.toString());
            throw new AuthenticationException(description(), accountName);

        } catch (AccessDeniedException ex) {
            System.err.println(
                "The account could not be authenticated because the local " +
                "authentication provder does not have the right credentials");
            throw new AuthenticationException(description(), accountName);
        }

        //
        // Everything is OK; build an authorization token that will be
        // returned to the caller
        //
        String fqn = accountName + "@" + SecurityConfiguration.localMachineName();
        return new AccessToken(fqn, groups);
    }
}
