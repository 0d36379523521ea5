/*
 * Keeps local virus definitions in step with a server. Each intent reads the first line of
 * version.html from the base URL, and if it differs from the stored version, downloads
 * blacklist_apps.xml and then blacklist_files.xml into app-private storage. The new version is
 * saved only after both files are in place, so an IOException partway leaves the old version
 * stored and the next run tries again. IntentService runs this on its worker thread, one intent at
 * a time.
 */
package com.security.protection.av.services;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.security.protection.preferences.AppPrefs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetServerVirusDefsService extends IntentService{  
	
	private static final String DB_VERSION_FILENAME = "version.html";
	private static String TAG = "DB_DOWNLOAD"; 
	/**
	 * File names are appended directly, so the base must end with a slash.
	 */
	private static final String DB_URL = "https://virusdb.example/antivirus/virusdb/";     
    
    public GetServerVirusDefsService(){
    	// The name given to IntentService's worker thread.
    	super(GetServerVirusDefsService.class.getName());
    }
    
    /** The server's base URL: the setting pref_virusdbUrl, or DB_URL. */
    private String getDbUrl(){
    	return PreferenceManager.getDefaultSharedPreferences(this).getString("pref_virusdbUrl", DB_URL);
    }
    
    @Override
    protected void onHandleIntent(Intent intent){
    	checkVersion();
    }
    
    private void checkVersion(){
	    URL url = null;
		try { //create the new connection
		    url = new URL(getDbUrl() + DB_VERSION_FILENAME);
		    URLConnection uconn = url.openConnection();
		    // Two-second limits; a slow or unreachable server ends in the IOException branch,
		    // which only logs.
		    uconn.setReadTimeout(2000); 
		    uconn.setConnectTimeout(2000);
		    
		    InputStream inputStream = uconn.getInputStream();
		    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		    String dbVersion = in.readLine();
		    in.close();
		    Log.d(TAG, "Version in server: " + dbVersion);

			String currentVersion = AppPrefs.getVirusDBVersion(this.getApplicationContext());
			// Any difference triggers a download, not only a higher version: "11" against stored
			// "12" downloads too.
			if (!dbVersion.equals(currentVersion)) {
				downloadDatabase(dbVersion);
			}
		} catch (MalformedURLException e) {
			Log.d(TAG, "Malformed URL: " + url);
		} catch (IOException e) {
			Log.d(TAG, "Error connecting: " + url);
		}
	}
    
    private void downloadDatabase(String version) {    	

    	String fileName;
    	FileOutputStream fos;
    	InputStream in;
    	
		try {
			// Apps signatures
			URL url = new URL(getDbUrl() + "blacklist_apps.xml");
			fileName = "blacklist_apps.xml";

			HttpURLConnection uconn = (HttpURLConnection) url.openConnection();
			uconn.setReadTimeout(2000); 
			uconn.setConnectTimeout(2000);
			uconn.setRequestMethod("GET");
			// A plain GET with no request body.
			uconn.setDoOutput(false);
			uconn.connect();

			// written aside and renamed when complete, so a cut download keeps the old file
			fos = openFileOutput(fileName + ".part", MODE_PRIVATE);
			in = uconn.getInputStream();
			byte[] buffer = new byte[1024];   
	        int bytesRead = -1;         
	        // Copies 1024-byte chunks until read returns -1 at end of stream.
	        while ((bytesRead = in.read(buffer)) > 0) {
	        	fos.write(buffer, 0, bytesRead);
	        }
	        fos.close();
	        in.close();
	        getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName));
	        uconn.disconnect();
	        
	        Log.d(TAG, "Apps file saved: " + fileName);
	        
			// Files signatures			
            url = new URL(getDbUrl() + "blacklist_files.xml");
			fileName = "blacklist_files.xml";

			uconn = (HttpURLConnection) url.openConnection();
			uconn.setReadTimeout(2000); 
			uconn.setConnectTimeout(2000);
			uconn.setRequestMethod("GET");
			uconn.setDoOutput(false);
			uconn.connect();

			// written aside and renamed when complete, so a cut download keeps the old file
			fos = openFileOutput(fileName + ".part", MODE_PRIVATE);
			in = uconn.getInputStream();
			// Same steps as the apps file, using the reassigned connection and streams.
			buffer = new byte[1024];   
	        bytesRead = -1;         
	        while ((bytesRead = in.read(buffer)) > 0) {
	        	fos.write(buffer, 0, bytesRead);
	        }
	        fos.close();
	        in.close();
	        getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName));
	        uconn.disconnect();
	        
	        Log.d(TAG, "Files file saved: " + fileName);
	        
			// Runs only after both renames, so the stored version never advances past a failed
			// download.
			AppPrefs.saveVirusDBVersion(this.getApplicationContext(), version);
			
		}catch(IOException e){
			Log.d(TAG, "Error:" + e);
		}
	}
}
