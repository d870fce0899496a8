/*
 * Prints a fixed version banner to standard output when run as a program.
 */
package com.hp.cssi.security;

public class Version
{
	public static void main(String argv[])
	{
		System.out.println("CSSI Security version 1.0");
	}
}
