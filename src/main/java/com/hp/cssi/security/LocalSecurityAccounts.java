/*
 * Holds the built-in principals as constants, created once when the class loads: a system user and
 * the everyone, users and admins groups. All but the everyone group take
 * SecurityConfiguration.realm() at that moment.
 */
package com.hp.cssi.security;

/**
 * Builtin accounts and groups.
 */

public class LocalSecurityAccounts {

    public static final Principal SYSTEM_ACCOUNT =
        Principal.makeUser("SecuritySystem", SecurityConfiguration.realm());

    public static final Principal BUILTIN_EVERYONE_GRP =
        Principal.makeEveryoneGroup();

    public static final Principal BUILTIN_USERS_GRP =
        Principal.makeUsersGroup(SecurityConfiguration.realm());

    public static final Principal BUILTIN_ADMINS_GRP =
        Principal.makeAdminsGroup(SecurityConfiguration.realm());
}
