/*
 * Every request URL is AppUrl followed by its query, for example AppUrl plus
 * "RUNTIME=true&n=ok&a=contact_restore"; all fields are static and mutable.
 */
package com.example.glink;

import android.app.Activity;
import android.content.Context;

/**
 * Application-wide values: the server address that every request starts with, and state that
 * the screens hand to one another.
 */
public class global {
	public static String AppUrl = "http://home.vendor.example/?";
	public static String AppName = "Home Contact Book";
	public static boolean StopSyncThread = false;
	public static Activity myacActivity;
	public static Context mycontext;
	public static String returnval = "";
}
