package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.Serializable;

/**
 * A principal specifies a user, a user group, or everyone.
 */

public class Principal
    implements SecurityConstants, Exportable, Serializable
{
    static final long serialVersionUID = 4126921185304273425L;

    
    // type of principal object
    private static final int P_EVERYONE = 1; // the everyone group
    private static final int P_LOCAL_USER = 2; // a local user account
    private static final int P_LOCAL_ADMIN = 3; // the localhost admin group
    private static final int P_DOMAIN_USER = 4; // a domain user account
    private static final int P_DOMAIN_ADMIN = 5; // the domain admins global group

    // xml definition constants
    static final String XML_ELEMENT_NAME = "principal";
    static final String XML_TYPE_ATTRIB = "type";
    static final String XML_ACCOUNT_ATTRIB = "account";
    static final String XML_REALM_ATTRIB = "realm";


    private int _type;          // type of principal object
    private String _accountName;    // name of the user account
    private String _realm;      // realm of the user


    /**
     * Private default constructor.
     */
    private Principal()
    {
        super();
    }

    /**
     * Construct a principal based on its components.
     * @param account the account name of the user, may be simple or
     * fully qualified
     * @param realm the realm of the account, may be null if the account
     * is simple
     * @param type the type of the principal (i.e., a user or a group)
     */
    private Principal(int type, String account, String realm)
    {
        super();

        _type = type;
        _accountName = account;
        _realm = realm;
    }


    /**
     * Construct a Principal object from an XNode element.
     * <P>
     * If the XNode doesn't contain a valid principal
     * object, a SecurityException will be thrown.
     * @throws SecurityException thrown if the principal cannot be constructed
     * from the information in the element
     */
    Principal(XNode xnode)
        throws SecurityException
    {
        super();

        // extract the data from the xml
        if ((xnode == null) || !xnode.getName().equals(XML_ELEMENT_NAME)) {
            throw new SecurityException("invalid element");
        }
        String stype = xnode.getAttrib(XML_TYPE_ATTRIB);
        _type = Integer.parseInt(stype);
        _accountName = xnode.getAttrib(XML_ACCOUNT_ATTRIB);
        _realm = xnode.getAttrib(XML_REALM_ATTRIB);
        if (_realm.equals("")) {
            _realm = null;
        }
    }


    /**
     * Import a Principal from its exported XNode representation.
     * @throws SecurityException thrown if the principal cannot be constructed
     * from the information in the element
     */
    public static Principal importPrincipal(XNode id)
        throws SecurityException
    {
        return new Principal(id);
    }

    /**
     * Make a Principal for the everyone group.
     */
    public static Principal makeEveryoneGroup()
    {
        return new Principal(P_EVERYONE, EVERYONE_GRPNAME, null);
    }

    /**
     * Make a principal for a local user.
     */
    public static Principal makeUser(String account)
    {
        return new Principal(P_LOCAL_USER,  _getAccountPart(account),
            _getRealmPart(account));
    }

    /**
     * Make a principal for a local user.
     */
    public static Principal makeUser(String account, String realm)
    {
        return new Principal(P_LOCAL_USER, account, realm);
    }

    /**
     * Make a principal for a domain user.
     */
    public static Principal makeDomainUser(String account, String realm)
    {
        return new Principal(P_DOMAIN_USER, account, realm);
    }

    /**
     * Make a principal for the admins group.
     * @param realm the realm of the admins group,
     * may be null for the default value (current local machine)
     */
    public static Principal makeAdminsGroup(String realm)
    {
        return new Principal(P_LOCAL_ADMIN, ADMINS_GRPNAME, realm);
    }

    /**
     * Make a principal for the users group.
     * @param realm the realm of the users group,
     * may be null for the default value (current local machine)
     */
    public static Principal makeUsersGroup(String realm)
    {
        return new Principal(P_DOMAIN_USER, USERS_GRPNAME, realm);
    }

    /**
     * Make a Principal for domain users.
     * @param realm the realm of the domain, may be null for the
     *            default value (i.e., the local machine)
     */
    public static Principal makeDomainUsersGroup(String realm)
    {
        return new Principal(P_DOMAIN_USER, DOMAINUSERS_GRPNAME, realm);
    }

    /**
     * Make a principal for the domain administrators group.
     * @param realm the realm of the domain admins group,
     * may be null for the default value (current local machine)
     */
    public static Principal makeDomainAdminGroup(String realm)
    {
        return new Principal(P_DOMAIN_ADMIN, DOMAINADMINS_GRPNAME, realm);
    }


    /**
     * Get the account name for this principal, without the realm.
     */
    public String accountName()
    {
        return _accountName;
    }

    /**
     * Get the realm for this principal.
     */
    public String realm()
    {
        return _realm;
    }


    /**
     * Find out the full (qualified account name) of the object.
     */
    public String fullName()
    {
        if ((_realm == null) || (_realm.length() <= 0)) {
            return (_accountName);
        }
        return _accountName + "@" + _realm;
    }


    /**
     * Returns true if the passed object is a <code>Principal</code> which
     * has the same
     * type and full account name as this object.
     */
    public boolean equals(Object rhs)
    {
        if ((rhs != null) && (rhs instanceof Principal)) {
            Principal other = (Principal)rhs;

            // compare the type control fields
            if (this._type != other._type) {
                return false;
            }

            if (this.fullName().compareToIgnoreCase(other.fullName()) != 0) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Return a string representation of the object.
     */
    public String toString()
    {
        String s = "Principal: ";

        switch (_type) {
        case P_EVERYONE :
            s += "Everyone";
            break;

        case P_LOCAL_USER :
            s += "LocalUser";
            break;
        
        case P_LOCAL_ADMIN :
            s += "LocalAdmin";
            break;
                                    
        case P_DOMAIN_USER :
            s += "DomainUser";
            break;

        case P_DOMAIN_ADMIN :
            s += "DomainAdmin";
            break;
        
        default :
            break;
        }

        s += " " + fullName();

        return s;
    }


    /**
     * Export a principal to an XNode.
     * @return the XNode representation of the principal
     */
    public XNode export()
    {
        XNode root = new XNode(XML_ELEMENT_NAME);
        root.addAttrib(XML_ACCOUNT_ATTRIB, _accountName);
        if (_realm != null) {
            root.addAttrib(XML_REALM_ATTRIB, _realm);
        }
        root.addAttrib(XML_TYPE_ATTRIB, _type);

        return root;
    }


    private static String _getAccountPart(String acct)
    {
        int i = acct.indexOf('@');

        if (i <= 0) {
            return acct;
        } else {
            return acct.substring(0, i);
        }
    }

    private static String _getRealmPart(String acct)
    {
        int i = acct.indexOf('@');

        if (i < 0) {
            return "";
        } else {
            return acct.substring(i + 1, acct.length());
        }
    }
}
