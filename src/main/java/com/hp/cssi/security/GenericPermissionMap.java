package com.hp.cssi.security;

/**
* A utility class that abstracts associating the Generic permissions with permissions.
* This class will mask off the normal High-byte of the permissions (to ensure that it is
* already not set). Then it will check the individual bit flags for the generic bits. If they
* are found, then they will be translated. The resulting long can then be used in a Permission
* structure.
*/
public class GenericPermissionMap implements SecurityConstants
{
	public long genericRead;
	public long genericWrite;
	public long genericExecute;
	public long genericAll;

	// Default translation of each generic flag to access bits
	public GenericPermissionMap()
	{
		genericRead = GENERIC_READ;
		
		genericWrite = GENERIC_WRITE;
		
		genericExecute = GENERIC_READ | GENERIC_EXECUTE;
		
		genericAll	= GENERIC_READ | GENERIC_WRITE | GENERIC_EXECUTE | DELETE;
	}

	public long mapPermissions(long permissions)
	{
		long result = permissions & ~GENERIC_MASK_ALL;  // Mask out highest byte
		
		if ((permissions & GENERIC_READ) != 0) {
			result |= genericRead;
		}
		if ((permissions & GENERIC_WRITE) != 0) {
			result |= genericWrite;
		}
		if ((permissions & GENERIC_EXECUTE) != 0) {
			result |= genericExecute;
		}
		if ((permissions & GENERIC_ALL) != 0) {
			result |= genericAll;
		}
		return result;
	}
}
