package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A locally defined user group.  A local group has a group name
 * that must be
 * unique within the realm and zero or more members.  There is no nesting of
 * groups.
 *
 */

public class LocalUserGroup
    implements Exportable, Serializable
{
    private String _groupName;
    private String _desc;
    private List _members = new ArrayList(10);

    /**
     * Is this a properly formatted group name?
     */
    static boolean _verifyGroupName(String group)
    {
        // must be of the form: name "@" realm
        int first = group.indexOf("@");
        int last = group.lastIndexOf("@");
        if ((first == -1) || (first == 0) || (last == (group.length() - 1))) {
            return false;
        }

        // if there is more than one, return failure
        if (first != last) {
            return false;
        }

        // otherwise, assume ok
        return true;
    }


    /**
     * Construct a user group.
     * @param groupName full group name of the form: name "@" realm
     * @exception SecurityException thrown if the group name is not valid
     */
    public LocalUserGroup(String groupName)
        throws SecurityException
    {
        this(groupName, "");
    }

    /**
     * Construct a user group.
     * @param groupName full group name of the form: name "@" realm
     * @param desc description for the group
     * @exception SecurityException thrown if the group name is not valid
     */
    public LocalUserGroup(String groupName, String desc)
        throws SecurityException
    {
        super();

        if (!_verifyGroupName(groupName)) {
            throw new SecurityException("bad group name");
        }
        _groupName = groupName;
        _desc = desc;
    }


    /**
     * Get the local part of the group name.
     */
    public String groupName()
    {
        StringTokenizer st = new StringTokenizer(_groupName, "@");
        return st.nextToken();
    }

    /**
     * Get the complete (local and realm) group name.
     */
    public String fullName()
    {
        return _groupName;
    }


    /**
     * Get the group description.
     */
    public String desc()
    {
        return _desc;
    }

    /**
     * Set the group description.
     * @param desc a non null description that describes the group
     */
    public void setDesc(String desc)
    {
        _desc = desc;
    }


    /**
     * Is a specified user already a member of this group.
     * @param account full account name to search for
     * @return true if the user is a member of the group
     */
    public boolean isMember(String account)
    {
        // walk the list of members and look for the account
        Iterator it = _members.iterator();
        while (it.hasNext()) {
            String curr = (String)it.next();
            if (curr.compareToIgnoreCase(account) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get an array of group member accounts.
     */
    public String[] getMembers()
    {
        return (String[])_members.toArray(new String[0]);
    }

    /**
     * Add a user to this group.
     * @param account full account name to add to this group
     * @exception SecurityException thrown if the account name is not valid
     * @throws SecurityException thrown if the account name is not valid
     */
    public void addUser(String account)
        throws SecurityException
    {
        // verify the account name
        if (!LocalUserAccount.verifyAccountName(account)) {
            throw new SecurityException("bad account name");
        }

        // if the account is already a member, return
        if (isMember(account)) {
            return;
        }

        // now safe to add the account
        _members.add(account);
    }

    /**
     * Remove a user from this group.
     * @param account full account name of the user to remove from this group
     * @exception SecurityException thrown if the account name is not valid
     * @throws SecurityException thrown if the account name is not valid
     */
    public void removeUser(String account)
        throws SecurityException
    {
        // verify the account name
        if (!LocalUserAccount.verifyAccountName(account)) {
            throw new SecurityException("bad account name");
        }

        // if the account is not a member, return
        if (!isMember(account)) {
            return;
        }

        // walk the list of members and remove the account.
        Iterator it = _members.iterator();
        while (it.hasNext()) {
            String curr = (String)it.next();
            if (curr.compareToIgnoreCase(account) == 0) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Export the group as an XNode.
     * @return the exported group as an XNode
     */
    public XNode export()
    {
        XNode root = new XNode("localgroup");
        root.addAttrib("name", fullName());
        root.addAttrib("desc", _desc);

        Iterator it = _members.iterator();
        while (it.hasNext()) {
            String account = (String)it.next();
            XNode m = root.createChild("member");
            m.addAttrib("account", account);
        }

        return root;
    }


    /**
     * Returns true if the passed object is a <code>LocalUserGroup</code>
     * whose
     * group name, description and members match this one.
     */
    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }

        if (!(that instanceof LocalUserGroup)) {
            return false;
        }
        LocalUserGroup lug = (LocalUserGroup)that;

        if (fullName().compareToIgnoreCase(lug.fullName()) != 0) {
            return false;
        }

        if (_desc.compareTo(lug._desc) != 0) {
            return false;
        }

        if (_members.size() != lug._members.size()) {
            return false;
        }

        Iterator it1 = _members.iterator();
        Iterator it2 = lug._members.iterator();
        for (;;) {
            if (!it1.hasNext()) {
                break;
            }
            String a1 = (String)it1.next();
            String a2 = (String)it2.next();
            if (a1.compareToIgnoreCase(a2) != 0) {
                return false;
            }
        }

        return true;
    }


    /**
     * Equal groups have names that are equal ignoring case.
     */
    public int hashCode()
    {
        return fullName().toLowerCase().hashCode();
    }


    /**
     * Return a string representation of the object.
     */
    public String toString()
    {
        String s = "";

        s += "Group: " + _groupName + " Desc: " + _desc;

        // write the members
        s += "Members: ";
        Iterator it1 = _members.iterator();
        while (it1.hasNext()) {
            String a1 = (String)it1.next();
            s += a1 + " ";
        }

        return s;
    }

}
