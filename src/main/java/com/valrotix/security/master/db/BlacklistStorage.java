/*
 * Reads the app-private blacklist files through two parsers and seeds them from the bundled assets
 * under blacklist/. Both readers return an empty list instead of throwing, so callers see no match
 * rather than an error.
 */
package com.valrotix.security.master.db;

import android.content.Context;
import android.content.res.AssetManager;

import com.valrotix.security.master.helper.ResourceRangeParser;
import com.valrotix.security.master.helper.StringListReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

//==================================================
//
//It reads the blacklist files from the application internal storage
//and copies the bundled blacklists from the assets there.
//
//==================================================
public class BlacklistStorage {

	
	/**
	 * The list starts empty and is replaced only when StringListReader.read returns, so a failure
	 * opening or parsing yields an empty list; a failure closing is only logged.
	 */
	public static List<String> readLines(Context context, String file) {
		List<String> lines = new ArrayList<String>();
		FileInputStream listFileStream ;
		try {
			listFileStream = context.openFileInput(file);
			lines = new StringListReader().read(listFileStream);
			try{
				listFileStream.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}
		catch (Exception e) {

			e.printStackTrace();
		}

		return lines;
	}

	/**
	 * Same pattern as readLines, but the file goes through ResourceRangeParser with sdkLevel
	 * passed along.
	 */
	public static List<Vulnerability> readRecords(Context context, String file, int sdkLevel) {
		List<Vulnerability> lines = new ArrayList<Vulnerability>();

		FileInputStream fileInputStream; 
				
		try {
			fileInputStream = context.openFileInput(file);
			lines = new ResourceRangeParser().parse(fileInputStream, sdkLevel);
			try{
				fileInputStream.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		catch (Exception e) {

			e.printStackTrace();
		}

		return lines;
	}
	
	/**
	 * Each asset is written to a private file of the same name, and MODE_PRIVATE replaces any
	 * existing one; an asset that fails to copy is skipped.
	 */
	public static void copyAssetsToStorage(Context context){

		AssetManager assets = context.getAssets();
		String[] files = null;
		try {
			files = assets.list("blacklist");
		}
		catch (IOException ex) {

		}

		for (String initialAssetFile : files) {
			String assetfile = "blacklist" + File.separator + initialAssetFile;
			
			try {

				InputStream is = assets.open(assetfile);
				FileOutputStream fos = context.openFileOutput(initialAssetFile, Context.MODE_PRIVATE);

				copyStream(is, fos);

				is.close();
				fos.flush();
				fos.close();

			}
			catch (IOException e) {

			}
		}
		
	}
	/**
	 * Copies until read returns -1; neither stream is closed here, so the caller closes both.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

}
