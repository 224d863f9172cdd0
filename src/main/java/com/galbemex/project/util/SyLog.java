package com.galbemex.project.util;

/**
 * Log switches, set at start by the application.
 */
public class SyLog {
	public static boolean ENABLE_DEBUG = false;
	public static boolean ENABLE_ERROR = false;
	public static boolean ENABLE_INFO = false;
	public static boolean ENABLE_WARN = false;
	public static boolean ENABLE_VERBOSE = false;
}
