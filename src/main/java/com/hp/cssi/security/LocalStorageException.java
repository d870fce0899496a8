/*
 * Thrown by storage providers when reading or writing local security data fails; each constructor
 * prefixes its message with a fixed label, and one adds the caller's detail.
 */
package com.hp.cssi.security;

import java.io.Serializable;

/**
  * Signals that a local storage operation failed.
  * <p>
  *
  */
public class LocalStorageException extends SecurityException implements Serializable
{
  static final long serialVersionUID = -5185275789527991986L;

  public LocalStorageException()
  {
    super("Local storage exception");
  }

  public LocalStorageException(String msg)
  {
    super("Local storage exception: " + msg);
  }
}
