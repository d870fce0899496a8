package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

import java.io.File;
import java.io.IOException;

/**
 * This class is a locker box that allows a program to store
 * arbitrary keys and their values in an encrypted file on the local machine.
 * <P>
 * Access to the lock box is controlled by the access token passed to its
 * constructor; the token must grant GENERIC_ALL through the built-in
 * administrators group.
 * <P>
 * The file is loaded and locked at the start of every operation, and the
 * cached data is discarded and the file unlocked when the operation ends.
 *
 */

public class LockBox
    implements SecurityConstants
{
    // internal debugging flag
    private final static boolean DEBUG = false;

    // XML constants
    private final static String LOCKBOX_NODE = "Lockbox";
    private final static String ENTRY_NODE = "Entry";
    private final static String KEY_ATTRIB = "key";
    private final static String VERSION_ATTRIB = "version";
    private final static String VERSION = "1.0";


    private static SecurityDescriptor adminSd = null;
    static {
        adminSd = LocalSecurityManager.
            createSystemSecurityDescriptor("Lockbox Token");
        adminSd.addDaclAcceptAce(LocalSecurityAccounts.BUILTIN_ADMINS_GRP,
                                 GENERIC_ALL);
    }


    private String filename = null;
    private AccessToken token = null;

    private XNode root = null; // root entry node when the file is loaded


    /**
     * Create a lock box. The access token must be one of an admin user
     * of the system.
     * @param filename name of the lockbox file to read or write
     * @param token a secure access token
     * @throws SecurityException thrown if the security system fails
     * @throws java.io.IOException thrown if storage access fails
     */

    public LockBox(String filename, AccessToken token)
        throws SecurityException, IOException
    {
        this.filename = filename;
        this.token = token;

        // now check that the token may access the lock box
        _checkAccess();
    }

    public void put(String key, String value)
        throws SecurityException, IOException
    {
        _checkAccess();

        if (key == null) {
            throw new IllegalArgumentException("key may not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value may not be null");
        }

        try {
            _loadData();

            // look for an existing entry
            XNode entry = root.findElement(ENTRY_NODE, KEY_ATTRIB, key);
            if (entry == null) {
                entry = new XNode(ENTRY_NODE);
                entry.addAttrib(KEY_ATTRIB, key);
                root.addChild(entry);
            }
            entry.setContent(value);

            // write the data
            _writeData();
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            _flushData();
        }
    }

    public String get(String key)
        throws SecurityException, IOException
    {
        _checkAccess();
        if (key == null) {
            throw new IllegalArgumentException("key may not be null");
        }

        try {
            _loadData();

            // look for an existing entry
            String value = null;
            XNode entry = root.findElement(ENTRY_NODE, KEY_ATTRIB, key);
            if (entry != null) {
                value = entry.getContent();
            }
            return value;
        } catch (IOException ex) {
            throw ex;
        } catch (SecurityException ex) {
            throw ex;
        } finally {
            _flushData();
        }
    }

    public void remove(String key)
        throws SecurityException, IOException
    {
        _checkAccess();
        if (key == null) {
            throw new IllegalArgumentException("key may not be null");
        }

        try {
            _loadData();

            // look for an existing entry
            XNode entry = root.findElement(ENTRY_NODE, KEY_ATTRIB, key);
            if (entry != null) {
                root.removeChild(entry);
            }

            // write the data
            _writeData();
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            _flushData();
        }
    }

    public String[] listKeys()
        throws SecurityException, IOException
    {
        _checkAccess();
        try {
            _loadData();

            // enumerate all of the keys in the document
            XNode[] children = root.getChildren();
            String[] keys = new String[children.length];
            for (int i = 0; i < children.length; i++) {
                keys[i] = children[i].getAttrib(KEY_ATTRIB);
            }
            return keys;
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            _flushData();
        }
    }

    public void clear()
        throws SecurityException, IOException
    {
        _checkAccess();
        try {
            _loadData();
            root = _getEmptyLockbox();
            _writeData();
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            _flushData();
        }
    }


    /**
     * Load the XML for the lock box from its file source into the DOM if
     * it is not already loaded.
     */
    private void _loadData()
        throws IOException, EncryptionException, LocalStorageException
    {
        // if root is not null, then assume data is loaded.
        if (root != null) {
            return;
        }

        // lock the file
        FileUtil.lockFile(filename);

        // does the file exist?
        File file = new File(filename);
        if (file.exists()) {
            // read the encrypted data
            String edata = FileUtil.readFile(filename);

            // decrypt the entire thing and parse it
            String pdata = XmlCrypto.decrypt(edata);

            Xmlp xmlp = new Xmlp();
            xmlp.parse(pdata);
            root = xmlp.getRoot();
        } else {
            root = _getEmptyLockbox();
        }
    }

    /**
     * Get an empty lockbox node.
     */
    private XNode _getEmptyLockbox()
    {
        XNode node = new XNode(LOCKBOX_NODE);
        node.addAttrib(VERSION_ATTRIB, VERSION);
        return node;
    }

    private void _writeData()
        throws IOException, EncryptionException, LocalStorageException
    {
        // if root is null, then nothing has been loaded, so no need to write
        if (root != null) {
            String pdata = root.render(0);
            String edata = XmlCrypto.encrypt(VERSION, pdata);

            FileUtil.writeFile(filename, edata);
        }
    }

    /**
     * Clear out any cached data and unlock the file.
     */
    private void _flushData()
    {
        root = null;
        FileUtil.unlockFile(filename);
    }


    /**
     * Verify that this process has access to the lock box.
     * @throws SecurityException thrown if the user cannot access this lockbox
     */
    private void _checkAccess()
        throws SecurityException
    {
        LocalSecurityManager.checkAccess(token, adminSd,
                                                 GENERIC_ALL);
    }


    // test code
    public static void main(String[] args)
    {
        try {
            AccessToken token =
                LocalSecurityManager.logonUser("admin", "nimda");
            LockBox lb = new LockBox("c:/lockbox.xml", token);
            lb.put("one", "one entry");
            lb.put("two", "two entry");

            // start over
            lb = new LockBox("c:/lockbox.xml", token);
            lb.put("three", "three entry");

            lb.remove("one");
            lb.remove("one");

            String value = lb.get("one");
            value = lb.get("two");
            value = lb.get("fred");

            System.out.println("all entries:");
            String[] keys = lb.listKeys();
            for (int i = 0; i < keys.length; i++) {
                System.out.println("key = " + keys[i] + ", value = " +
                                   lb.get(keys[i]));
            }

            // now access it as a different user
            token = LocalSecurityManager.logonUser("user", "user");
            lb = new LockBox("c:/lockbox.xml", token);
            lb.put("one", "two");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
