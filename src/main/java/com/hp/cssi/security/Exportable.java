package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

/**
 * Classes that implement this interface are capable of exporting themselves
 * to a simple XNode hierarchy
 */
public interface Exportable
{

	/** Return an XNode value  */
	public XNode export();

}
