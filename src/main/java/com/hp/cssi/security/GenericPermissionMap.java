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
		genericRead = 72057594037927936L;
		
		genericWrite = 144115188075855872L;
		
		genericExecute = 360287970189639680L;
		
		genericAll	= 504404257777123328L;
	}

	public long mapPermissions(long permissions)
	{
		long sspermmask = 72057594037927935L;  // Mask out highest byte
		long result = permissions & sspermmask;
		
		if ((permissions & 0x100000000000000L) != 0) {
			result |= genericRead;
		}
		if ((permissions & 0x200000000000000L) != 0) {
			result |= genericWrite;
		}
		if ((permissions & 0x400000000000000L) != 0) {
			result |= genericExecute;
		}
		if ((permissions & 0x800000000000000L) != 0) {
			result |= genericAll;
		}
		return result;
	}
}
