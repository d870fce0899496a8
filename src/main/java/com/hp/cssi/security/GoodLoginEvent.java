/*
 * Records a successful login as an information-level security event, appending a Login: OK pair to
 * the base pairs.
 */
package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.List;

public class GoodLoginEvent extends SecurityEvent
{
	public GoodLoginEvent(String source, String userAccount)
	{
		super(INFORMATION, "Good Login", source, userAccount);
	}

	public List getKeyValues()
	{
		List al = new ArrayList(super.getKeyValues());
		al.add(new StringPair("Login", "OK"));
		return al;
	}
}
