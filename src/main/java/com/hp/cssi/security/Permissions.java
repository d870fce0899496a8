package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

/**
 * This class represents a set of object-specific permissions within the
 * C2 model.  Object-specific permissions are represented by a 64-bit mask.
 *
 */

public final class Permissions
    implements SecurityConstants, Exportable
{
    /** the permissions as a raw bit mask */
    public long permissions;

    /**
     * Construct a permission set from a raw bit mask.
     */
    public Permissions(long bitmask)
    {
        permissions = bitmask;
    }

    private String _cat(String s, String val)
    {
        if (s.length() > 0) {
            s += "|";
        }
        s += val;
        return s;
    }

    /**
     * Render the specified value into its string representation.
     */
    public String toString(long val)
    {
        String s = "";

        if ((val & GENERIC_READ) != 0) {
            s = this._cat(s, "GENERIC_READ");
        }
        if ((val & GENERIC_WRITE) != 0) {
            s = this._cat(s, "GENERIC_WRITE");
        }
        if ((val & GENERIC_EXECUTE) != 0) {
            s = this._cat(s, "GENERIC_EXECUTE");
        }
        if ((val & GENERIC_ALL) != 0) {
            s = this._cat(s, "GENERIC_ALL");
        }
        return s;
    }

    /**
     * Return a human readable string representation of these permissions
     * suitable for writing to a log or editor.
     */
    public String toString()
    {
        return toString(permissions);
    }


    public XNode export()
    {
        XNode root = new XNode("permissions");
        root.addAttrib("bitmask", Hex.val64ToString(permissions));
        return root;
    }

    // test code
    public static void main(String[] args)
    {
        Permissions r = new Permissions(GENERIC_READ);
        System.out.println("GENERIC_READ");
        System.out.println(r.toString());
        System.out.println(r.export().toString());

        r = new Permissions(GENERIC_WRITE);
        System.out.println("GENERIC_WRITE");
        System.out.println(r.toString());
        System.out.println(r.export().toString());

        r = new Permissions(GENERIC_EXECUTE);
        System.out.println("GENERIC_EXECUTE");
        System.out.println(r.toString());
        System.out.println(r.export().toString());

        r = new Permissions(GENERIC_ALL);
        System.out.println("GENERIC_ALL");
        System.out.println(r.toString());
        System.out.println(r.export().toString());

        r = new Permissions(GENERIC_READ|GENERIC_WRITE);
        System.out.println("GENERIC_READ|GENERIC_WRITE");
        System.out.println(r.toString());
        System.out.println(r.export().toString());
    }
}
