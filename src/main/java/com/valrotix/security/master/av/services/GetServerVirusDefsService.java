package com.valrotix.security.master.av.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valrotix.security.master.db.VirusDefsDownloader;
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
//It is used to run as background process, it gets the latest version from server 
//and reacts whenever there is an update. 
//It gets virus definitions from server.
//
//==================================================
public class GetServerVirusDefsService extends IntentService {

	private String versionPath = "version.html?ref=com.valrotix.security.master";

	private static String logTag = "DB_DOWNLOAD";

	public GetServerVirusDefsService() {
		super(GetServerVirusDefsService.class.getName());
	}

	private void checkServerVersion() {

		URL latestVersionURL = null;

		try {
			latestVersionURL = new URL(VirusDefsDownloader.getServerUrl(this) + versionPath);
			URLConnection ucon = latestVersionURL.openConnection();
			ucon.setReadTimeout(2000);
			ucon.setConnectTimeout(2000);

			InputStream is = ucon.getInputStream();
			BufferedReader buffInputStreamReader = new BufferedReader(new InputStreamReader(is));
			//version can be read from first line of file
			String serverVersion = buffInputStreamReader.readLine();
			buffInputStreamReader.close();

			Log.d(logTag, "Version in server: " + serverVersion);

			String version = AntivirusState.getDefinitionsVersion(getApplicationContext());
			// An empty reply has no version line, and nothing is downloaded.
			if (serverVersion != null && !serverVersion.equals(version)) {
				downloadBlacklists(serverVersion);

			}
		}
		catch (MalformedURLException ex) {
			Log.d(logTag, "Malformed URL: " + latestVersionURL);
		}
		catch (IOException ex) {
			Log.d(logTag, "Error connecting: " + latestVersionURL);
		}
	}

	private void downloadBlacklists(String version) {

		try {
			URL url = new URL(VirusDefsDownloader.getServerUrl(this) + "blacklist_apps.xml?ref=com.valrotix.security.master");
			Log.d(logTag, "Downloading DBGetServerVirusDef: " + url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setReadTimeout(2000);
			urlConnection.setConnectTimeout(2000);

			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			// Each list is written beside the stored one and moved over it only once it is whole,
			// so a download cut off midway leaves the stored list as it was.
			String fileName = "blacklist_apps.xml";
			FileOutputStream fileOutput = openFileOutput(fileName + ".part", MODE_PRIVATE);

			InputStream inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}

			fileOutput.close();
			getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName));

			urlConnection.disconnect();

			Log.d(logTag, "Apps file saved: " + fileName);

			// same for the files list

			url = new URL(VirusDefsDownloader.getServerUrl(this) + "blacklist_files.xml?ref=com.valrotix.security.master");

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setReadTimeout(2000);
			urlConnection.setConnectTimeout(2000);

			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			fileName = "blacklist_files.xml";
			fileOutput = openFileOutput(fileName + ".part", MODE_PRIVATE);

			inputStream = urlConnection.getInputStream();
			buffer = new byte[1024];
			bufferLength = 0;

			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}

			fileOutput.close();
			getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName));

			urlConnection.disconnect();

			Log.d(logTag, "Files file saved: " + fileName);

			AntivirusState.saveDefinitionsVersion(getApplicationContext(), version);

		}
		catch (IOException e) {
			Log.d(logTag, "Error:" + e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		checkServerVersion();

	}

}
