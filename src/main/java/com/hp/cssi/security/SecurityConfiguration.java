package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * This class provides access to the security configuration information
 * loaded from security.cfg, searched for in ../security/config and then
 * in the current directory.
 *
 */

public class SecurityConfiguration
    implements SecurityConstants
{
    // search order for config file location
    private static final String[] _configDirs = {
        "../security/config",
        "."
    };

    // the name of the configuration file
    private static final String _configFileName = "security.cfg";

    // the name of the initial accounts file
    public static final String initialAccountsFileName = "initialacct.xml";

    // the name of the JAAS config file
    private static final String _jaasConfigFileName = "jaas.cfg";

    // hadron windows auth name
    public static final String jaasWinAuthTag = "HadronWindowsAuth";


    private static String _startupDir = null;
    private static String _configFilePath = null;
    private static String _configDir = null;
    private static String _fileStorageProviderDirectory = "../security/store";
    private static String _logDir = "../security/logs";
    private static String _localMachineName;
    private static String _localIP;

    private static XNode _xmlRoot;

    private static ArrayList _authenticationProviders = new ArrayList(5);

    private static int _logretention = 30;

    // the server's private encryption key, rather hard coded
    private static EncryptionKey _serverPrivateKey = null;
    static {
        _loadConfig();
        try {
            _serverPrivateKey = new EncryptionKey(ENCRYPTION_ALGORITHM,
                "PLACEHOLDER_SERVER_PRIVATE_KEY");
        } catch (BadEncryptionKeyException ex) {
            throw new RuntimeException("could not create private server key");
        }
    }


    private static void _loadConfig()
    {
        // if the config has been loaded, return, otherwise, default
        // various values
        if (_configFilePath != null) {
            return;
        }

        // use the local machines name as the default realm name
        _localMachineName = "LOCALHOST";
        try {
            InetAddress addr = InetAddress.getLocalHost();
            _localMachineName = addr.getHostName().toUpperCase();
            _localIP = addr.getHostAddress();
        } catch (UnknownHostException ex) {} // eat ex -- use local name

        // the current directory in which we are running
        _startupDir = ".";
        try {
            _startupDir = (new File(".")).getCanonicalPath();
        } catch (IOException ex) {}

        // make the storage directory an absolute path
        try {
            _fileStorageProviderDirectory = (new File(
                _fileStorageProviderDirectory)).getCanonicalPath();
        } catch (IOException ex) {}

        // now look for the config file
        for (int i = 0; i < _configDirs.length; i++) {
            File f = new File(_configDirs[i], _configFileName);

            // trace
        try {
            String fileName = f.getCanonicalPath();
            System.out.println("Looking for security configuration file: " +
                fileName);
        } catch (IOException ex) {} // eat


            if (f.exists()) {
                try {
                    _configDir = _configDirs[i];
                    _configFilePath = f.getCanonicalPath();
                    break;
                } catch (IOException ex) {} // eat
            }
        }
        if (_configFilePath == null) {
            System.err.println("No security configuration file was found");
            throw new RuntimeException("Unable to continue without security " +
                "configuration");
        }
        System.out.println("Loading security configuration from: " +
            _configFilePath);

        // parse the file
        XNode root = null;
        try {
            root = FileUtil.parseFile(_configFilePath);
        } catch (IOException e) {
            // The file is corrupt
            throw new RuntimeException("The security configuration file: " +
                _configFilePath + " is corrupt");
        }
        if (root == null) {
            throw new RuntimeException("The security configuration file: " +
                _configFilePath + " is empty");
        }

        // check the config file root
        if (root.getName().compareToIgnoreCase("securityconfig") != 0) {
            throw new RuntimeException("The security configuration file: " +
                _configFilePath + " is invalid (missing root)");
        }
        _xmlRoot = root;

        // load the authentication providers
        XNode auth = _xmlRoot.findElement("authentication");
        if (auth != null) {
            String[] provs = XNode.extractElementNameAtts(auth,
                "provider", "name");
            for (int i = 0; i < provs.length; i++) {
                _authenticationProviders.add(provs[i]);
            }
        }

        // load logging parameters
        XNode log = _xmlRoot.findElement("logging");
        if (log != null) {
            // use default logging
            XNode deflog = log.findElement("defaultprovider");
            if (deflog != null) {
                String logfmt = deflog.getAttrib("format");
                if (logfmt.compareToIgnoreCase("BLOCK") == 0) {
                    DefaultLogProvider.setFormat(DefaultLogProvider.FORMAT_BLOCKS);
                    System.out.println("Default log format set to: BLOCK");
                } else if (logfmt.compareToIgnoreCase("LINE") == 0) {
                    DefaultLogProvider.setFormat(DefaultLogProvider.FORMAT_LINES);
                    System.out.println("Default log format set to: LINE");
                } else if (logfmt.compareToIgnoreCase("CSV") == 0) {
                    DefaultLogProvider.setFormat(DefaultLogProvider.FORMAT_CSV);
                    System.out.println("Default log format set to: CSV");
                }
            }

            // log retention
            XNode retention = log.findElement("logretention");
            if (retention != null) {
                String days = retention.getAttrib("days");
                try {
                    _logretention = Integer.parseInt(days);
                } catch (NumberFormatException ex) {} // eat
            }
        }

        // configure JAAS if necessary
        _configureJaas();
    }

    private static void _configureJaas()
    {
        // JAAS configuration
        // If java.security.auth.login.config is set, then we leave it alone
        // but if not set, then use the default config file
        String cfgprop = System.getProperty("java.security.auth.login.config");
        String jaasCfgPath = null;

        if (cfgprop == null) {
            try {
                File f = new File(_configDir, _jaasConfigFileName);
                jaasCfgPath = f.getCanonicalPath();
                if (f.exists()) {
                    // leave it, just use it
                } else {
                    throw new RuntimeException("JAAS configuration file: " +
                        jaasCfgPath + " does not exist");
                }
            } catch (IOException ex) {
                throw new RuntimeException("Cannot construct path for " +
                    "JAAS configuration file");
            }
            System.out.println(
                "Setting java.security.auth.login.config to: " + 
                jaasCfgPath);
            System.setProperty("java.security.auth.login.config", jaasCfgPath);
        } else {
            System.err.println("Existing config file assumed to be OK: " +
                cfgprop);
        }
    }


    /**
     * Get the name of the startup directory for this node.
     * @returns name of the startup directory
     */
    public static String startupDirectory()
    {
        return _startupDir;
    }

    /**
     * Get the name of this machine.
     * @returns name of this machine <b>in uppercase</b>
     */
    public static String localMachineName()
    {
        return _localMachineName;
    }

    /**
     * Get the IP address of this machine.
     * @returns IP address of this machine
     */
    public static String localMachineAddress()
    {
        return _localIP;
    }

    /**
     * Returns the name of the local realm this machine is in.
     * For now use the local node name in uppercase.
     * @returns name of the local realm this machine is in
     */
    public static String realm()
    {
        return localMachineName();
    }


    /**
     * Use this realm to supply a fully qualified account name.
     * @param accountName
     * @returns fully qualified account name
     */
    public static String expandAccountName(String accountName)
    {
        if (accountName.indexOf('@') >= 0) {
            return accountName;
        } else {
            return accountName + "@" + realm();
        }
    }


    /**
     * Use this realm to supply a fully qualified group name.
     * @param groupName group name
     * @returns fully qualified group name
     */
    public static String expandGroupName(String groupName)
    {
        if (groupName.indexOf('@') >= 0) {
            return groupName;
        } else {
            return groupName + "@" + realm();
        }
    }


    /**
     * Get the path of the loaded configuration file.
     */
    public static String configFilePath()
    {
        return _configFilePath;
    }

    /**
     * Get the path to the config directory.
     */
    public static String configDir()
    {
        return _configDir;
    }

    /**
     * Get the directory where local provider information is stored.
     */
    public static String storageDirectory()
    {
        return _fileStorageProviderDirectory;
    }


    /**
     * Get the directory where local log files are stored.
     */
    public static String logDir()
    {
        return _logDir;
    }


    /**
     * Get the list of authentication provider names.
     */
    public static String[] authenticationProviders()
    {
        return (String[])_authenticationProviders.toArray(new String[0]);
    }

    /**
     * Return the number of days worth of log files to keep around.
     */
    public static int logRetention()
    {
        return _logretention;
    }


    /**
     * Get the server's private encryption key.
     */
    public static EncryptionKey serverPrivateKey()
    {
        return _serverPrivateKey;
    }


    public static void main(String[] args)
    {
        // test out the logic
        System.out.println("Security configuration:");

        System.out.println("Startup directory: " + startupDirectory());
        System.out.println("Local machine name: " + localMachineName());
        System.out.println("Config file path: " + configFilePath());
        System.out.println("Storage directory:  " + storageDirectory());

        System.out.println("Authentication providers:");
        String[] provs = authenticationProviders();
        for (int i = 0; i < provs.length; i++) {
            System.out.println("  " + provs[i]);
        }
    }
}
