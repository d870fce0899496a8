package com.hp.cssi.security;

import java.util.Iterator;

/**
 * Enforce access control using ACLs and user tokens.
 */

public class LocalAuthorizationProvider implements
    AuthorizationProvider, SecurityConstants {

    public String description() {
         return "Local authorization provider";
    }

    /**
     * Determine if a specified access control entry contains all of the
     * permissions required to meet a specified access request.
     */
    private boolean _matchAllPermissions(AccessControlEntry ace, long permissions) {
        long acep = ace.permission();

        if ((acep & permissions) == permissions) {
            return true;
        }
        return false;
    }

    /**
     * Determine if a specified access control entry contains any of the
     * permissions required to meet a specified access request.
     */
    private boolean _matchAnyPermissions(AccessControlEntry ace, long permissions) {
        long acep = ace.permission();

        if ((acep & permissions) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Determine if a specified access control entry contains an entry that
     * corresponds to a specified user account or one of the account's groups.
     */
    private boolean _isPrincipal(AccessControlEntry ace, String userAccount, String usersGroups[]) {
        Principal p = ace.principal();

        //
        // Is ACE for "my user account"?
        //
        if (p.fullName().compareToIgnoreCase(userAccount) == 0) return true;

        //
        // Is ACE for a group in which we are a member?
        //
        for (int i=0; i<usersGroups.length; i++) {
            if (p.fullName().compareToIgnoreCase(usersGroups[i]) == 0)
                return true;
        }

        //
        // Not in there...
        //
        return false;
    }

    /**
     * Determine if a requested access will be allowed or denied for a given
     * access token (which describes the user account name and the group
     * memberships for the account).
     * <p>ACEs in the access control list determine what operations are allowed
     * on the specified resource.
     * @param  token                  A token representing the account name
     * @param  sd                     Security descriptor of a local resource
     * @param  permissions            Permissions requested
     * @throws AccessDeniedException  Requested operation is not allowed
     */
    public void checkAccess(
            AccessToken token, SecurityDescriptor sd, long permissions)
            throws AccessDeniedException {
        boolean accepted;
        String account = token.account();
        String groups[] = token.groups();
        AccessControlEntry ace;

        //
        // For SACL entries, generate an audit event for every entry with a
        // principal match and one or more permissions
        //
        Iterator it = sd.getSaclIterator();
        while (it.hasNext()) {
            ace = (AccessControlEntry)it.next();

            if (_isPrincipal(ace, account, groups) && _matchAnyPermissions(ace, permissions)) {
                LocalSecurityManager.auditLogEntry(description(), account, sd, permissions);
            }
        }

        //
        // For DACL Deny Entries, reject the access if we find a principal
        // match and one or more permissions
        //
        it = sd.getDaclDenyIterator();
        while (it.hasNext()) {
            ace = (AccessControlEntry)it.next();

            if (_isPrincipal(ace, account, groups) && _matchAnyPermissions(ace, permissions)) {
                throw new AccessDeniedException(description(), "DACL Deny", account, sd, permissions);
            }
        }

        //
        // For DACL Accept Entries, accept the request if we find a principal
        // match and all of the requested permissions.
        // Deny the request if no Accept ACE contains all permissions requested.
        //

        // Default is deny access...
        accepted = false;

        it = sd.getDaclAcceptIterator();
        while (it.hasNext()) {
            ace = (AccessControlEntry)it.next();

            // If we match on all permissions we will accept...
            if (_isPrincipal(ace, account, groups) && _matchAllPermissions(ace, permissions)) {
                accepted = true;
                break;
            }
        }

        // ...otherwise, we reject the request:
        if (accepted == false) {
             throw new AccessDeniedException(description(), "DACL no-acc", account, sd, permissions);
        }

        //
        // If we get here, then the user was not explicitly denied anything
        // and was allowed to have all of the requested permissions
        //
    }
}
