/*
 * Tells whether a file's name, without its directory, exactly matches an entry read from
 * blacklist_files.xml; e.g. /sdcard/x/a.apk is checked as a.apk.
 */
package com.valrotix.security.master.db;

import android.content.Context;

import java.io.File;
import java.util.List;

//==================================================
//
//It checks whether if given file is blacklisted
//
//==================================================
public class FileBlacklistChecker {

	public static boolean isBlacklistedFile(Context context,  File file) {

		List<String> blacklist = BlacklistStorage.readLines(context, "blacklist_files.xml");
		return blacklist.contains(file.getName());
	}

}
