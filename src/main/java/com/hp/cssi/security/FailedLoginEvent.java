/*
 * Records a failed login as a critical security event, adding a Login: FAILED pair after the pairs
 * SecurityEvent supplies.
 */
package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.List;

public class FailedLoginEvent extends SecurityEvent
{
	public FailedLoginEvent(String source, String userAccount)
	{
		super(CRITICAL, "Failed Login", source, userAccount);
	}

	public List getKeyValues()
	{
		List al = new ArrayList(super.getKeyValues());
		al.add(new StringPair("Login", "FAILED"));
		return al;
	}
}
