/*
 * Keeps local user accounts and groups as XML documents in two files under a root directory, each
 * file passed whole through XmlCrypto on disk. Every operation takes the FileUtil lock for its
 * file, then reads, decrypts and parses it into an XNode tree. Writes replace the matching child
 * and write the whole tree back before unlocking. Reads need the file to exist; writes start a
 * fresh root element when it is missing.
 */
package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

import java.io.File;
import java.io.IOException;

/**
 * File system-based LocalStorageProvider
 * Stores sensitive XML data in plain files
 * Data may optionally be encrypted as it is written to disk
 * Horribly slow implementation uses plain XML file for all local groups and one for all local accounts.
 * High performance would prefer separate file for each group.
 */

public class FileStorageProvider implements LocalStorageProvider, SecurityConstants
{
	/**
	 * When true, _decodeAndParseFile and _encodeAndWriteFile pass the whole file text through
	 * XmlCrypto; the value is fixed at compile time.
	 */
	private final static boolean _encryptFiles = true;

	private File	_rootDirectory;

	private String	_userFilename = "users.xml";
	private String	_groupFilename = "groups.xml";
	private String	_sdFilename = "sd.xml";

	/**
	 * Handed to LocalUserAccount on read and export together with _crypto, separate from the
	 * XmlCrypto step applied to whole files.
	 */
	private EncryptionKey _cryptoKey;
	private static EncryptionProvider _crypto = new LocalEncryptionProvider();

	// Constructors
	public FileStorageProvider(String rootDirectoryPath)
		throws LocalStorageException // if stuff goes wrong
	{
		super();
		_rootDirectory = new File(rootDirectoryPath);
		// The directory must already exist; this provider never creates it, so a wrong path fails
		// here rather than on the first read.
		if (!_rootDirectory.exists()) {
			throw new LocalStorageException(
				"Local storage directory (" + rootDirectoryPath + ") does not exist");
		}
		if (!_rootDirectory.isDirectory()) {
			throw new LocalStorageException(
				"Local storage directory (" + rootDirectoryPath + ") is not a directory");
		}
		// Canonical paths make every caller name the same file, so FileUtil's lock file, formed by
		// appending .lck, is shared by all of them.
		try {
			_userFilename = new File(_rootDirectory, _userFilename).getCanonicalPath();
			_groupFilename = new File(_rootDirectory, _groupFilename).getCanonicalPath();
			_sdFilename = new File(_rootDirectory, _sdFilename).getCanonicalPath();
		}
		catch (IOException e) {
			throw new LocalStorageException("Internal error: bad file paths");
		}

		// The string form of EncryptionKey pads or cuts the text to the key length that the
		// algorithm's generated keys have.
		try {
			_cryptoKey = new EncryptionKey(ENCRYPTION_ALGORITHM, "FILE_STORAGE_PROVIDER_KEY_PLACEHOLDER");
		}
		catch (BadEncryptionKeyException ex) {
			throw new LocalStorageException("Internal error: bad encryption key");
		}
	}

	// Security Descriptor methods
	public SecurityDescriptor readSecurityDescriptor(String objectID)
		throws LocalStorageException
	{
		// Security descriptors are not stored by this provider; both descriptor methods always
		// throw.
		throw new LocalStorageException("readSecurityDescriptor Not implemented");
	}

	public void writeSecurityDescriptor(String objectID, SecurityDescriptor sd)
		throws LocalStorageException
	{
		throw new LocalStorageException("writeSecurityDescriptor Not implemented");
	}

	// User Account methods
	public LocalUserAccount readUserAccount(String accountName)
		throws LocalStorageException
	{
		// Lookup compares the expanded name, not the caller's text, with each localuser account
		// attribute.
		accountName = SecurityConfiguration.expandAccountName(accountName);
		XNode root = null;
		FileUtil.lockFile(_userFilename);
		// The lock covers only reading and decrypting; the search runs on the parsed tree after
		// finally has released the lock.
		try {
			root = _decodeAndParseFile(_userFilename);
		}
		catch (IOException e) {
			throw new LocalStorageException(e.toString());
		}
		finally {
			FileUtil.unlockFile(_userFilename);
		}
		XNode child = root.findElement("localuser", "account", accountName);
		if (child != null) {
			try {
				return new LocalUserAccount(child, _crypto, _cryptoKey);
			}
			catch (SecurityException ex) {
				throw new LocalStorageException("Invalid account found in storage");
			}
		}
		else {
			throw new LocalStorageException("Account: " + accountName + " not found");
		}
	}


	public String[] getUserAccounts()
		throws LocalStorageException
	{
		XNode root = null;
		FileUtil.lockFile(_userFilename);
		try {
			root = _decodeAndParseFile(_userFilename);
		}
		catch (IOException e) {
			throw new LocalStorageException(e.toString());
		}
		finally {
			FileUtil.unlockFile(_userFilename);
		}
		// Collects account attributes of localuser elements through XNode; a missing users file
		// fails in the read above instead.
		return XNode.extractElementNameAtts(root, "localuser", "account");
	}


	public void writeUserAccount(LocalUserAccount lua)
		throws LocalStorageException
	{
		// Export runs before the lock is taken, so a failure there leaves no lock file behind.
		XNode luaNode = lua.export(_crypto, _cryptoKey);

		FileUtil.lockFile(_userFilename);
		File uf = new File(_userFilename);
		XNode root = null;
		String xml = "";
		// A missing file is not an error here: the first write starts a new localusers root.
		if (uf.exists()) {
			try {
				root = _decodeAndParseFile(_userFilename);
			}
			catch (IOException e) {
				FileUtil.unlockFile(_userFilename);
				throw new LocalStorageException(e.toString());
			}
		}
		else {
			root = new XNode("localusers");
		}

		// delete old nodes for the user
		XNode child = root.findElement("localuser", "account", lua.fullName());
		// Removing the node findElement returns for this full name before adding makes a write
		// replace an existing account.
		if (child != null) {
			root.removeChild(child);
		}

		// add the new node
		root.addChild(luaNode);
		xml = root.toString();

		try {
			// The whole file is rewritten from the tree; the finally releases the lock whether or
			// not the write succeeds, while the read failure above unlocks by hand.
			_encodeAndWriteFile(_userFilename, xml);
		}
		catch(IOException ex) {
			throw new LocalStorageException("Error writing data to: " + _userFilename);
		}
		finally {
			FileUtil.unlockFile(_userFilename);
		}
	}

	// deleteUserAccount
	public void deleteUserAccount(String accountName)
		throws LocalStorageException
	{
		// Deleting an unknown account, or deleting from a missing file, still rewrites the file;
		// for example, a missing file becomes an empty localusers document.
		accountName = SecurityConfiguration.expandAccountName(accountName);

		FileUtil.lockFile(_userFilename);
		File uf = new File(_userFilename);
		XNode root = null;
		String xml = "";
		if (uf.exists()) {
			try {
				root = _decodeAndParseFile(_userFilename);
			}
			catch (IOException e) {
				FileUtil.unlockFile(_userFilename);
				throw new LocalStorageException(e.toString());
			}
		}
		else {
			root = new XNode("localusers");
		}

		// delete old nodes for the user
		XNode child = root.findElement("localuser", "account", accountName);
		if (child != null) {
			root.removeChild(child);
		}

		xml = root.toString();

		try {
			_encodeAndWriteFile(_userFilename, xml);
		}
		catch(IOException ex) {
			throw new LocalStorageException("Error writing data to: " + _userFilename);
		}
		finally {
			FileUtil.unlockFile(_userFilename);
		}
	}

	// Group methods
	public LocalUserGroup readUserGroup(String groupName)
		throws LocalStorageException
	{
		// Groups are looked up by the expanded name and rebuilt from the node's desc attribute and
		// its member elements.
		groupName = SecurityConfiguration.expandGroupName(groupName);
		XNode root = null;
		FileUtil.lockFile(_groupFilename);
		try {
			root = _decodeAndParseFile(_groupFilename);
		}
		catch (IOException e) {
			throw new LocalStorageException(e.toString());
		}
		finally {
			FileUtil.unlockFile(_groupFilename);
		}

		XNode child = root.findElement("localgroup", "name", groupName);
		if (child == null) {
			throw new LocalStorageException("Group not found: " + groupName);
		}

		String groupDesc = child.getAttrib("desc");

		// Extract member users from this node
		LocalUserGroup lug = null;
		try {
			lug = new LocalUserGroup(groupName, groupDesc);
		}
		catch (SecurityException ex) {
			throw new LocalStorageException("Invalid group found in storage");
		}
		
		// Each member's account attribute goes through addUser, so a member it rejects makes the
		// whole read fail.
		XNode m[] = XNode.extractElements(child, "member");
		for (int i = 0; i < m.length; i++) {
			String mname = m[i].getAttrib("account");
			try {
				lug.addUser(mname);
			}
			catch (SecurityException ex) {
				throw new LocalStorageException("Invalid account found in storage");
			}
		}

		return lug;
	}

	public void writeUserGroup(LocalUserGroup group)
		throws LocalStorageException
	{
		// As with users, export comes before locking, and the old localgroup with the same full
		// name is replaced.
		XNode lugNode = group.export();

		FileUtil.lockFile(_groupFilename);
		File uf = new File(_groupFilename);
		XNode root = null;
		String xml = "";
		if (uf.exists()) {
			try {
				root = _decodeAndParseFile(_groupFilename);
			}
			catch (IOException e) {
				FileUtil.unlockFile(_groupFilename);
				throw new LocalStorageException(e.toString());
			}
		}
		else {
			root = new XNode("localgroups");
		}

		// delete old nodes for the group
		String groupName = group.fullName();
		XNode child = root.findElement("localgroup", "name", groupName);
		if (child != null) {
			root.removeChild(child);
		}

		// add the new node
		root.addChild(lugNode);
		xml = root.toString();

		try {
			_encodeAndWriteFile(_groupFilename, xml);
		}
		catch(IOException ex) {
			throw new LocalStorageException("Error writing data to: " + _groupFilename);
		}
		finally {
			FileUtil.unlockFile(_groupFilename);
		}
	}

	public String[] getUserGroups()
		throws LocalStorageException
	{
		XNode root = null;
		FileUtil.lockFile(_groupFilename);
		try {
			root = _decodeAndParseFile(_groupFilename);
		}
		catch (IOException e) {
			throw new LocalStorageException(e.toString());
		}
		finally {
			FileUtil.unlockFile(_groupFilename);
		}
		// Collects name attributes of localgroup elements; unlike writes, this needs the groups
		// file to exist.
		return XNode.extractElementNameAtts(root, "localgroup", "name");
	}

	// "Private" Methods

	private XNode _decodeAndParseFile(String filepath)
		throws IOException
	{
		// Decryption and parse failures are turned into IOException, so every caller converts them
		// through one catch into LocalStorageException.
		String edata = FileUtil.readFile(filepath);
		String data = null;
		if (_encryptFiles) {
			try {
				data = XmlCrypto.decrypt(edata);
			}
			catch (EncryptionException ex) {
				throw new IOException(ex.toString());
			}
		}
		else data = edata;

		Xmlp xmlp = new Xmlp();
		// A false parse result marks the text as corrupted; a parse without a root marks it empty.
		if (!xmlp.parse(data)) {
			throw new IOException("Data file: " + filepath + " is corrupted");
		}
		XNode root = xmlp.getRoot();
		if (root == null) {
			throw new IOException("Data file: " + filepath + " is empty");
		}
		return root;
	}

	private void _encodeAndWriteFile(String filepath, String data)
		throws IOException
	{
		String edata = null;
		if (_encryptFiles) {
			try {
				// An encryption failure becomes IOException, which callers report as a write error
				// naming the file.
				edata = XmlCrypto.encrypt("1.0", data);
			}
			catch (EncryptionException ex) {
				throw new IOException(ex.toString());
			}
		}
		else edata = data;
		FileUtil.writeFile(filepath, edata);
	}

}
