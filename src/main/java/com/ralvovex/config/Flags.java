/*
 * Holds one public static mutable switch that starts out enabled.
 */
package com.ralvovex.config;

public final class Flags 
{
	public static boolean enabled = true;
}
