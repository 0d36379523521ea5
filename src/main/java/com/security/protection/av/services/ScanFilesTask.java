/*
 * Walks the whole external storage tree in the background and collects files that
 * FileScan.isBlackListed flags. The inner FileScanner updates one shared ScanFProgress object per
 * file and publishes it. doInBackground resets the counters, runs the walk from the external
 * storage directory rather than from its arguments, and wraps the hits, a message and the file
 * count in a Result. onProgressUpdate and onPostExecute are empty, so results reach a caller only
 * by overriding them.
 */
package com.security.protection.av.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.security.protection.utils.FileScan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class ScanFilesTask extends AsyncTask<String, ScanFilesTask.ScanFProgress, ScanFilesTask.Result> {
	private final Context mContext;
	
	private ScanFProgress progress;
	
	public ScanFilesTask(Context context) {
		this.mContext = context;
		
		// One instance for the whole task; every publishProgress passes this same object, not a
		// snapshot.
		this.progress = new ScanFProgress("", 0, 0);
	}
	
	public static class Result {
		public final boolean success;
		public final String message;
		public final List<File> files;
		public final int filesCount;

		public Result(boolean success, String message, List<File> files, int filesCount) {
			this.success = success;
			this.message = message;
			this.files = files;
			this.filesCount = filesCount;
		}
	}
	
	public static class ScanFProgress {
		public String fileName;
		public int filesCount;
		public int threatsFound;
		
		public ScanFProgress(String fileName, int filesCount, int threatsFound) {
			this.fileName = fileName;
			this.filesCount = filesCount;
			this.threatsFound = threatsFound;
		}
	}
	
	/**
	 * Non-static so it can reach mContext and the shared progress object.
	 */
	public class FileScanner extends DirectoryWalker<File>
	{
	    /**
	     * Walks the directory recursively and collects the blacklisted files.
	     *
	     * @param startDirectory the directory start the search
	     * @return List of blacklisted files.
	     */
	    public List<File> getBlacklisted(File startDirectory)
	    {
	    	List<File> results = new ArrayList<File>();
	        try
	        {
	            // Calls handleFile for each file below the directory; an IOException, including
	            // CancelException, ends the walk and the hits found so far are returned.
	            walk(startDirectory, results);
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        return results;
	    }

	    @Override
	    protected void handleFile(File file, int depth, Collection<File> results) throws IOException
	    {
            if (FileScan.isBlackListed(mContext, file)) {
                results.add(file);
    			// Counted before filesCount, so a flagged file raises both counters.
    			progress.threatsFound++;
            }
            try{
            	// A 15 ms pause per file: 1,000 files add at least 15 seconds to the scan.
            	Thread.sleep(15);
            } catch (InterruptedException e) {
            	// cancelled with interruption: end the walk
            	throw new CancelException(file, depth);
            }
			progress.filesCount++;
			progress.fileName = file.toString();
			publishProgress(progress);
	    
	    }
	}
	
	@Override
	protected Result doInBackground(String... path) {
		progress.filesCount = 0;
		progress.threatsFound = 0;
		boolean success;
        String message;
        List<File> files = null;
		
		// Only the MEDIA_MOUNTED state scans; read-only or unmounted storage returns a failure
		// Result.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Preset so it stays "Scan error" if the walk throws.
            message = "Scan error";
			try {
				FileScanner scan = new FileScanner();
				files = scan.getBlacklisted(Environment.getExternalStorageDirectory());
                success = true;
				message = "ok";
            } catch (Exception e) {
                success = false;
            }
        } else {
            success = false;
            message = "External storage not available";
        }
		// files is null when storage is unavailable or the scan threw; filesCount still reports
		// how many files were passed before that.
		return new Result(success, message, files, progress.filesCount);
    }
	
	@Override
	protected void onProgressUpdate(ScanFProgress... values) {
		
	}
	
	protected void onPostExecute(Result result) {
	}
}
