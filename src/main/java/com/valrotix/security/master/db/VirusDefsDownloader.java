/*
 * Compares the first line of the server's version file with the locally saved definitions version.
 * When they differ, it downloads the apps and files blacklists into private storage and saves the
 * new version. checkForUpdate is the entry point. It returns the bytes downloaded, or 0 when
 * nothing was fetched or the version request failed, or -1 when a list download failed. The
 * version is saved only after both lists are in place, so a run that fails partway is retried on
 * the next check.
 */
package com.valrotix.security.master.db;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valrotix.security.master.prefs.AntivirusState;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

//==================================================
//
//It gets the latest updated version of virus definitions 
//from the server and downloads them to the application's internal storage.
//
//==================================================
public class VirusDefsDownloader {
	
	/**
	 * Each path is appended directly to the server base from getServerUrl.
	 */
	private static final String checkForUpdatePath = "version.html?ref=com.valrotix.security.master";
	private static final String appsBlacklistPath = "blacklist_apps.xml?ref=com.valrotix.security.master";
	private static final String filesBlacklistPath = ("blacklist_files.xml?ref=com.valrotix.security.master");
	private static String TAG_DATABASE="DB_DOWNLOAD";
	
	private Context context;
	
	/**
	 * The definitions server's base address, from the pref_defsServer setting.
	 */
	public static String getServerUrl(Context context) {
		// The stored value is joined to the paths with no separator added, so it must end in '/'
		// for the resulting URLs to be well formed.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_defsServer", "https://defs.example/");
	}

	public VirusDefsDownloader(Context context) {
		this.context = context;		
	}
	
	private long downloadDefinitions(String version) {
		// Sums the bytes of both lists; e.g. lists of 3000 and 500 bytes give 3500.
		long total = 0l;

		try {
			URL url = new URL(getServerUrl(context) + appsBlacklistPath);

			Log.d(TAG_DATABASE,"Downloading DB:Downloader " +url);
			HttpURLConnection uConn = (HttpURLConnection) url.openConnection();
			// Two-second connect and read timeouts make an unreachable or stalled server end
			// quickly in an IOException, which returns -1.
			uConn.setReadTimeout(2000);
			uConn.setConnectTimeout(2000);
			uConn.setRequestMethod("GET");
			uConn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			uConn.setRequestProperty("Accept", "*/*");
			uConn.setDoOutput(false);
			uConn.connect();

			
			// Each list is written beside the stored one and moved over it only once it is whole,
			// so a download cut off midway leaves the stored list as it was.
			String filename = "blacklist_apps.xml";

			Log.d(TAG_DATABASE,"Downloading FILENAME " + filename);
			FileOutputStream fos = context.openFileOutput(filename + ".part", Context.MODE_PRIVATE);
			
			Log.d(TAG_DATABASE,"Before Opening downloaded files " + filename);
			Log.d(TAG_DATABASE, "uconn.getResponseCode(); "+uConn.getResponseCode());
			
			// getInputStream throws for an HTTP status of 400 or above, so an error page is never
			// moved over the stored list.
			InputStream is = uConn.getInputStream();
			
			Log.d(TAG_DATABASE,"After Opening downloaded files " + filename);
			
			byte[] buffer = new byte[1024];

			int size = 0;
			// Reading into a 1024-byte buffer returns at least one byte or -1, so > 0 ends the
			// loop exactly at end of stream.
			while ((size = is.read(buffer)) > 0) {
				fos.write(buffer, 0, size);
				total += size;
			}
			
			fos.close();
			context.getFileStreamPath(filename + ".part").renameTo(context.getFileStreamPath(filename));
			uConn.disconnect();
			
			Log.d(TAG_DATABASE,"Apps file saved: " + filename);
			
			url = new URL(getServerUrl(context) + filesBlacklistPath);

			Log.d(TAG_DATABASE,"Downloading DB: " +url);
			uConn = (HttpURLConnection) url.openConnection();
			uConn.setReadTimeout(2000);
			uConn.setConnectTimeout(2000);
			uConn.setRequestMethod("GET");
			uConn.setDoOutput(false);
			uConn.connect();

			filename = "blacklist_files.xml";

			fos = context.openFileOutput(filename + ".part", Context.MODE_PRIVATE);
			is = uConn.getInputStream();

			buffer = new byte[1024];

			size = 0;
			while ((size = is.read(buffer)) > 0) {
				fos.write(buffer, 0, size);
				total += size;
			}
			
			fos.close();
			context.getFileStreamPath(filename + ".part").renameTo(context.getFileStreamPath(filename));
			uConn.disconnect();
			
			Log.d(TAG_DATABASE,"Files file saved: " + filename);
			
			// Reached only after both lists are renamed into place; if either download throws, the
			// old version stays and the next checkForUpdate downloads again.
			AntivirusState.saveDefinitionsVersion(context, version);

		}
		catch (IOException ex) {
			Log.d(TAG_DATABASE,"Error:" + ex);
			// -1 tells a failed download apart from a completed one of zero bytes.
			return -1l;
		}

		return total;
	}

	/**
	 * Returns 0 when the versions match, when the server sends no line, or when the version
	 * request fails; otherwise it returns what downloadDefinitions gives, the byte total or -1.
	 */
	public Long checkForUpdate() {
		Long filesize = 0l;
		URL vf = null;

		try {
			vf = new URL(getServerUrl(context) + checkForUpdatePath);

			URLConnection uConn2 = vf.openConnection();
			uConn2.setReadTimeout(2000);
			uConn2.setConnectTimeout(2000);
			uConn2.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			uConn2.setRequestProperty("Accept", "*/*");
			InputStream is = uConn2.getInputStream();

			BufferedReader buffInputStreamReader = new BufferedReader(new InputStreamReader(is));
			//version can be read from first line of file
			String remoteVersion = buffInputStreamReader.readLine();
			buffInputStreamReader.close();

			Log.d(TAG_DATABASE,"Version in server: " + remoteVersion);
			
			// The locally saved version, compared as a plain string, so any difference, older or
			// newer, starts a download.
			String localVersion = AntivirusState.getDefinitionsVersion(context);

			// An empty reply has no version line, and nothing is downloaded.
			if (remoteVersion != null && !remoteVersion.equals(localVersion)) {
				filesize = downloadDefinitions(remoteVersion);
			}
		}
		catch (MalformedURLException e) {
			Log.d(TAG_DATABASE,"Malformed URL: " + vf);
		}
		catch (IOException e) {
			Log.d(TAG_DATABASE,"Error connecting: " + vf);
		}
		
		return filesize;
	}

}
