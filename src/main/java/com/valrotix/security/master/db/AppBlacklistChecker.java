/*
 * Tells whether a package name exactly matches an entry that BlacklistStorage.readLines returns
 * for blacklist_apps.xml; a failed read gives an empty list and so false.
 */
package com.valrotix.security.master.db;

import android.content.Context;

import java.util.List;

//==================================================
//
//It checks whether if given package is blacklisted.
//
//==================================================
public class AppBlacklistChecker {

	public static boolean isBlacklisted(Context context, String packageName) {

		List<String> blacklist = BlacklistStorage.readLines(context, "blacklist_apps.xml");
		return blacklist.contains(packageName);
	}

}
