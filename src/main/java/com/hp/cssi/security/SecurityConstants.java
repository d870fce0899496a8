package com.hp.cssi.security;

/**
 * This interface specifies a set of useful constants.
 *
 */

public interface SecurityConstants
{
    /** Security version string. */
    public static final String VERSION = "1.0";

    /** generic read permission. */
    public static final long GENERIC_READ   =   72057594037927936L;
                        // 0x0100000000000000

    /** generic write permission. */
    public static final long GENERIC_WRITE  =   144115188075855872L;
                        // 0x0200000000000000

    /** generic execute permission. */
    public static final long GENERIC_EXECUTE =  288230376151711744L;
                        // 0x0400000000000000

    /** full access. */
    public static final long GENERIC_ALL =      576460752303423488L;
                        // 0x0800000000000000

    /** mask to extract the generic access permissions. */
    public static final long GENERIC_MASK_ALL = -72057594037927936L;
                        // 0xFF00000000000000


    // The following bits are unique per object type
    /** The delete permission flag. */ 
    public static final long DELETE        =       1099511627776L;
                        // 0x0000010000000000

    /**
     * Change this object's ACL.
     */ 
    public static final long WRITE_OWNER   =       18014398509481984L;
                        // 0x0040000000000000

    /**
     * Change this object's SACL.
     */
    public static final long ACCESS_SACL   =       36028797018963968L;
                        // 0x0080000000000000

    /**
     * The standard operations mask.  This provides a valid
     * set of standard object specific access rights.  The
     * exact meaning of the bits varies on a per-system-resource
     * basis.
     */
    public static final long STD_MASK_ALL =        72056494526300160L;
                        // 0x00FFFF0000000000

    /** Mask to extract type specific access permissions. */
    public static final long SPECIFIC_MASK_ALL =   1099511627775L;
                        // 0x000000FFFFFFFFFF

                        
    /** group of all users. */
    public static final String EVERYONE_GRPNAME = "Everyone";

    /** group of local users. */
    public static final String USERS_GRPNAME = "Users";

    /** group of all administators. */
    public static final String ADMINS_GRPNAME = "Administrators";

    /** group of domain users. */
    public static final String DOMAINUSERS_GRPNAME = "Domain Users";

    /** group of domain administators. */
    public static final String DOMAINADMINS_GRPNAME = "Domain Admins";


    /**
     * The algorithm used for symmetric key encryption.
     * <b>Don't change without figuring out how to update all keys in
     * use.</b>
     */
    public static final String ENCRYPTION_ALGORITHM = "DESede";

}
