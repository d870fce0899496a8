package com.hp.cssi.security.gui;

/**
 * A dialog that tells which of its buttons closed it.
 */
public interface DialogStatus
{
	public int getButtonPressed();
}
