package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** File reading, writing and lock-file routines
 */

public class FileUtil
{
	private static final int MAX_LOCK_TRIES = 5;

	public static String readFile(String filepath)
		throws IOException
	{
		File f = new File(filepath);
		String result = "";
		FileReader fr = new FileReader(f);
		int c;
		try {
			do {
				c = fr.read();
				if (c != -1) {
					result += (char)c;
				}
			} while (c != -1);
		}
		finally {
			fr.close();
		}
		return result;
	}

	public static void writeFile(String filepath, String data)
		throws IOException
	{
		File f = new File(filepath);
		FileWriter fw = new FileWriter(f);
		try {
			fw.write(data);
		}
		finally {
			fw.close();
		}
	}

	public static XNode parseFile(String filename)
		throws IOException
	{
		String xml = readFile(filename);
		Xmlp xmlp = new Xmlp();
		if (!xmlp.parse(xml)) {
			throw new IOException("Data file: " + filename + " is corrupted");
		}
		XNode root = xmlp.getRoot();
		if (root == null) {
			throw new IOException("Data file: " + filename + " is empty");
		}
		return root;	
	}

	public static XNode parseFile(File file)
		throws IOException
	{
		return parseFile(file.getCanonicalPath());
	}

	/*** File Locking ***/

	// Cross platform file locking: a lock is held by creating a file named
	// after the locked file with a ".lck" suffix.  If that file already
	// exists, someone else holds the lock.

	private static String _lockFileName(String filepath)
	{
		return filepath + ".lck";
	}

	private static boolean _createLockFile(String lockpath)
	{
		File f = new File(lockpath);

		// Write a byte
		try {
			// createNewFile checks and creates in one step, so only one caller gets the lock
			if (!f.createNewFile()) return false;
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(1);
			}
			finally {
				fos.close();
			}
		}
		catch (Exception ex1) {
			f.delete();
			return false;
		}
		return true;
	}

	public static void lockFile(String filename)
		throws LocalStorageException
	{
		String lockpath = _lockFileName(filename);
		for (int i = 0; i < MAX_LOCK_TRIES; i++) {
			if (_createLockFile(lockpath)) return;
			else {
				try {
					System.out.println("Waiting for lock: " + filename + " (" + i + ")");
					Thread.sleep(1000);
				}
				catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		}
		throw new LocalStorageException("Failed to create lock for: " + filename);
	}

	public static void unlockFile(String filename)
	{
		String lockpath = _lockFileName(filename);
		File f = new File(lockpath);
		if (!f.exists()) {
			System.err.println("Trying to unlock non-existant lock: " + filename);
		}
		f.delete();
	}
}
