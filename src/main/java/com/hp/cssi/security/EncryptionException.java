package com.hp.cssi.security;

import java.io.Serializable;

/**
* Exception raised when encryption or decryption fails
*/
public class EncryptionException extends SecurityException implements Serializable {

	static final long serialVersionUID = -7129731648929875654L;

	public EncryptionException(String msg) {
		super(msg);
	}

}
