/*
 * Holds one public static int, flag, that is shared across the process and starts at 0.
 */
package com.galveren.utils.viewimges;

public class Util {
	public static int flag;
}
