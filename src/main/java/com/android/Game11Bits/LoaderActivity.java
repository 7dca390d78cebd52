/*
 * Makes sure the game's data is on the device before the game runs, and downloads it if not. On
 * each resume it looks first for the data files bundled as assets, then for the main OBB expansion
 * file of the expected size in the external obb directory. If either is found, it reports success
 * and finishes. Otherwise it gets a download URL, either straight from the default server (force
 * flag) or through a Google Play license check, asks the user to confirm, checks free space, and
 * streams the file in a background AsyncTask behind a progress dialog. The static cachePath and
 * downloadTask are shared by the checks, the task and the lifecycle callbacks, and results leave
 * through JobDone.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoaderActivity extends Activity {
	
	private static final String serverExtraExtension = "";
	
	/**
	 * Salt for the license policy obfuscator.
	 */
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Public key that LicenseChecker uses to verify the signed license responses from Google Play.
	 */
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // dialog ids
    private static final int DIALOG_PROGRESS = 164;
    private static final int DIALOG_CANCEL = 165;
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and reuses it until
     * removeDialog is called for that id.
     */
    private static final int DIALOG_RETRY = 166;
    private static final int DOWNLOAD_DIALOG = 167;
    private static final int GOOGLE_PLAY_DIALOG = 168;
    
    // result codes of this activity
    public static final int RESULT_CONNECTION = 1;
    /**
     * JobDone only compares against RESULT_OK, so this code, RESULT_CONNECTION and RESULT_CANCELED
     * all reach BaseActivity as a plain failure.
     */
    private static final int RESULT_NOMEM = 2;
        
    /**
     * Directory the data was found in or will be downloaded into, and an empty string when the
     * data is bundled as assets. It is static, so setCachePath and every instance of the activity
     * share it.
     */
    private static String cachePath;

    // prompts
    public String DataDownloadPrompt;
    public String DataDownloadInProgress;
    public String CancelDownloadPrompt;
    public String RetryDownloadPrompt;
    public String noMemMessage;
    public String YesButton;
    public String NoButton;
    public String GooglePlayReceivingDataPrompt;

    // progress dialog
    private ProgressDialog progressDialog;

    // storage location labels
    private static final String SD_CARD = "SD Card";
    private static final String PHONE = "Phone";

    /**
     * Static, so that onResume on a new instance of the activity can see a task that is still
     * running and show its progress dialog again. JobDone and the cancel dialog clear it.
     */
    private static DownloadFileAsync downloadTask;
    private AlertDialog retryDialog;
    private AlertDialog googleDialog;
    private Dialog cancelDialog;
    /**
     * Every file in fileList is fetched from this single URL. It is set from the license response,
     * the stored preference or the default server before the download dialog is shown.
     */
    protected String currentDownloadUrl = "";
    private AlertDialog downloadDialog;

    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * Built in onCreate, but checkAccess runs only on the Google Play path of onResume.
     */
    private LicenseChecker mChecker;
	private APKExpansionPolicy mPolicy;

    // files that we need from server.
    private RemoteFile[] fileList;

    // files, when local
    private RemoteFile[] fileListInternal = new RemoteFile[] {
    	new RemoteFile("start.mp4", 32625786, 0),
    	new RemoteFile("animations.dat", 5307, 0), new RemoteFile("animations.idx", 283, 0),
    	new RemoteFile("common.dat", 7095799, 0), new RemoteFile("common.idx", 3207, 0),
    	new RemoteFile("scenes.dat", 40251238, 0), new RemoteFile("scenes.idx", 1541, 0),
    	new RemoteFile("sounds.dat", 10340550, 0), new RemoteFile("sounds.idx", 1949, 0),
    	new RemoteFile("templates.dat", 2618614, 0), new RemoteFile("templates.idx", 9939, 0),
    	new RemoteFile("voices.dat", 9182244, 0), new RemoteFile("voices.idx", 4414, 0),
    	new RemoteFile("videos.dat", 0, 0), new RemoteFile("videos.idx", 11, 0),
    	new RemoteFile("textures.dat", 19468123, 0), new RemoteFile("textures.idx", 4176, 0),
    	new RemoteFile("textures-pvr.dat", 8646567, 0), new RemoteFile("textures-pvr.idx", 3768, 0),
    	new RemoteFile("textures-ati.dat", 14237223, 0), new RemoteFile("textures-ati.idx", 3768, 0),
		new RemoteFile("textures-s3.dat", 14578922, 0), new RemoteFile("textures-s3.idx", 3768, 0),
    };

    // fail cause from exception during the download.
    private String downloadErrorCause = "";

    // skip the license check and download from the default server
    protected boolean force11BitDownloaderFlag = false;
    
    /**
     * Server base URL from the string resources with the OBB name appended, giving base +
     * "main.<versionCode>.<package>.obb". It needs fileList, so it works only after onCreate.
     */
    protected String getDefaultDownloadUrl() {
    	return GLHelper.getStringResource(this, "server_url") + fileList[0].fileName;
    }
    
    /**
     * The versionCode goes into the OBB file name. If the package lookup fails it returns 0, so
     * the name looked for becomes main.0.<package>.obb.
     */
    public int getVersion() {
    	try {
    	    return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	}
		return 0;
	}
	
    
    /**
     * Downloads each entry of fileList from currentDownloadUrl into cachePath on a background
     * thread. The streams and the connection are fields so that onCancelled can close them from
     * the UI thread and unblock a read.
     */
    class DownloadFileAsync extends AsyncTask<String, Integer, Integer> {
        
    	Context			context;
        String 			exceptionString;
        InputStream		input;
        OutputStream	output;
        HttpURLConnection connection = null;
        /**
         * Cleared in onPostExecute; onResume throws away a task that has already finished instead
         * of waiting on it.
         */
        Boolean 		active = true;
        
        public DownloadFileAsync (Context context) {
        	this.context = context;
        }
        
        public Boolean isActive() {
        	return active;
        }
        
    	@Override
		protected Integer doInBackground(String... filenames) {
        	// Starts as RESULT_OK and becomes RESULT_CANCELED if a cancel is seen between reads,
        	// or RESULT_CONNECTION on any exception.
        	int retResult = RESULT_OK;
        	try {
        		int bytesRead = 0;
        		byte[] buf = new byte[1024];
				
                // Counted across all files and never reset, so it moves toward the progress
                // maximum, which is the sum of all byteSize values.
                long progress = 0;
                // create cache directory on external memory
                new File(cachePath).mkdirs();
                // write to that directory all files
                new File(cachePath + "/").mkdirs();

                // Cancellation is also checked between files. After an inner break on cancel, this
                // test ends the loop.
                for (int val = 0; val < fileList.length && !isCancelled(); ++val) {
                	File outfile = new File(cachePath + "/" + fileList[val].fileName);
                	// Removes any earlier, possibly partial copy so that the new file holds only
                	// this download.
                	if (outfile.exists()) outfile.delete();
                	Log.i("LoaderActivity", "========================= Downloading file " + (val + 1) + " from: " + currentDownloadUrl);
					connection = (HttpURLConnection) (new URL(currentDownloadUrl)).openConnection();
					// Connecting may take up to 10 seconds and each read may wait up to 30
					// seconds. A timeout throws and ends up as RESULT_CONNECTION.
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(30 * 1000);
					// Asks the server not to compress the body, so the bytes written match the
					// file and the progress counts match byteSize.
					connection.setRequestProperty("Accept-Encoding", "identity");
					
        			input = new BufferedInputStream(connection.getInputStream());
        	        output = new FileOutputStream(cachePath + "/" + fileList[val].fileName);

        	        int countUpdates = 0;
        	        while ((bytesRead = input.read(buf)) != -1) {
        	        	
        	        	// Checked once per chunk of up to 1024 bytes. Breaking here leaves a
        	        	// partial file on disk.
        	        	if (isCancelled()) {
        	        		retResult = RESULT_CANCELED;
        	        		break;
        	        	}
        	    		        	        	
        	        	progress += bytesRead;
        	        	++countUpdates;
        	        	// Progress is published every 100 chunks, at most 102,400 bytes apart,
        	        	// which keeps UI updates few.
        	        	if (countUpdates % 100 == 0) {
        	        		publishProgress((int)progress);
        	        	}
        	            output.write(buf, 0, bytesRead);
        	        	output.flush();
        	        }
        	        output.flush();
                    output.close();
                    input.close();
                    connection.disconnect();
                    connection = null;
                    
                }
        	} catch (Exception e) {
        		Log.e("inbackground", "connection failed", e);
        		// The message is moved into downloadErrorCause in onPostExecute and shown in the
        		// retry dialog.
        		exceptionString = e.getMessage();
        		retResult = RESULT_CONNECTION;
        		// A stream may still be null if the failure came before it was opened; the
        		// resulting exception is caught and ignored.
        		try { output.close(); } catch (Exception ex) { }
        		try { input.close(); } catch (Exception ex) { }
        		try {
        			connection.disconnect();
        			connection = null;
        		} catch (Exception ex) { }
        	}
        	
    		return retResult;
    	}

		@Override
		protected void onCancelled() {
			Log.w("LoaderActivity", "onCancelled");
			try {
				input.close();
				connection.disconnect();
				connection = null;
			} catch (Exception e) { }
			
			if (!isFinishing()) JobDone(RESULT_CANCELED);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			active = false;
			Log.w("LoaderActivity", "onPostExecute");
	    	try {
	    		// dismissDialog throws if the dialog was never shown; that exception is ignored.
	    		dismissDialog(DIALOG_PROGRESS);
	    	} catch (Exception e) { }
	    	
	    	// A cancelled task never reaches here, so a result other than OK means a connection
	    	// failure.
	    	if (result != RESULT_OK) {
	        	downloadErrorCause = exceptionString;
	        	// Removing first makes onCreateDialog rebuild the retry dialog, so the message is
	        	// formatted with the new error cause instead of the cached old text.
	        	removeDialog(DIALOG_RETRY);
	        	showDialog(DIALOG_RETRY);
	    	} else {
	    		JobDone(result);
	    	}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			exceptionString = "";
			// Showing the dialog runs onCreateDialog on first use, which sets progressDialog
			// before onProgressUpdate needs it.
			showDialog(DIALOG_PROGRESS);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {			
			progressDialog.setProgress(values[0]);			
		}
    }
    
    /**
     * Yes leads to the space check and then the download; No ends the activity with
     * RESULT_CANCELED.
     */
    DialogInterface.OnClickListener downloadConfirmationDialogClickListener = 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int clickedButtonIndex) {
            switch (clickedButtonIndex) {
            
                case DialogInterface.BUTTON_POSITIVE:
                    Log.w("LoaderActivity", "BeginDownloadingFiles");
                    chooseDataLocation();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    Log.w("LoaderActivity", "cancel");
                    LoaderActivity.this.JobDone(RESULT_CANCELED);
                    break;
            }
            
        }
    };
    
    /**
     * Yes starts a new task, which downloads every file again from the first one.
     */
    DialogInterface.OnClickListener retryConfirmationDialogClickListener = 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int clickedButtonIndex) {
            switch (clickedButtonIndex) {
            
                case DialogInterface.BUTTON_POSITIVE:
                    Log.w("LoaderActivity", "BeginDownloadingFiles");
                    BeginDownloadingFiles();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    Log.w("LoaderActivity", "cancel");
                    LoaderActivity.this.JobDone(RESULT_CANCELED);
                    break;
            }
            
        }
    };
    
    /**
     * Shared by the download, retry and Google Play dialogs: pressing Back on any of them ends the
     * activity as cancelled.
     */
    DialogInterface.OnCancelListener downloadConfirmationDialogCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			Log.w("LoaderActivity", "LoaderActivity::CANCEL");
			LoaderActivity.this.JobDone(RESULT_CANCELED);
		}
	};
    
    // ---------------------
    // start actually the background downloader
    private void BeginDownloadingFiles() {
        // A new task is needed each time because an AsyncTask instance can run only once.
        // doInBackground never reads the argument to execute.
        downloadTask = new DownloadFileAsync (LoaderActivity.this);
        downloadTask.execute("dupa");
    }
    
    /**
     * Yes cancels the task with interruption and finishes; No brings back the progress dialog that
     * the Back press closed.
     */
    DialogInterface.OnClickListener downloadCancelDialogClickListener = 
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int clickedButtonIndex) {
                switch (clickedButtonIndex) {
                
                    case DialogInterface.BUTTON_POSITIVE:
                		if (downloadTask != null) {
                			downloadTask.cancel(true);
                			downloadTask = null;
                		}
                    	LoaderActivity.this.JobDone(RESULT_CANCELED);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:                
                        LoaderActivity.this.showDialog(DIALOG_PROGRESS);
                        break;
                }
                
            }
        };
        
    DialogInterface.OnCancelListener downloadCancelDialogCancelListener = new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                LoaderActivity.this.showDialog(DIALOG_PROGRESS);
            }
        };
        
    /**
     * Back on the progress dialog only hides it and asks for confirmation. The download keeps
     * running meanwhile.
     */
    DialogInterface.OnCancelListener progressDialogCancelListener = new DialogInterface.OnCancelListener() {
            
        @Override
        public void onCancel(DialogInterface dialog) {
            LoaderActivity.this.showDialog(DIALOG_CANCEL);            
        }
    };
    
    // ---------------------
    // CRC check of a file
    public boolean crcCheck(String fileName, long crc) {
    	// Delegates to GameLib and only adds a log line when the check fails.
    	boolean result = GameLib.crcCheck(fileName, crc);
    	if (!result) {
    		Log.w("LoaderActivity", "CRC check failed for: " + fileName); 
    	}
    	return result;
	}

    // ---------------------
    // - without a path: check that all expected files are bundled as assets
    // - with a path: check that the obb file exists there with the correct length
    private boolean CheckFiles(String path) {
    	if (path == null) {
    		boolean ok = true;
    		
    		try {
            	// Lists the root of the asset folder. An exception here sets ok to false and the
            	// check fails.
            	String[] assets = getAssets().list("");
            	Log.i("LoaderActivity", "Found " + assets.length + " assets");
            	
                for (int val = 0; val < fileListInternal.length; ++val) {
                	RemoteFile rf = fileListInternal[val];
                	boolean found = false;
                	for (int pos = 0; pos < assets.length; ++pos) {
                		if (assets[pos].equalsIgnoreCase(rf.fileName)
                	    	|| assets[pos].equalsIgnoreCase(rf.fileName + ".jet")) {
                			Log.i("LoaderActivity", "Found expected asset: " + rf.fileName);
                			found = true;
                			break;
                		}
                	}
            		if (!found) {
            			Log.i("LoaderActivity", "----> Expected asset (" + rf.fileName + ") not found! Skipping...");
            			return false;
            		}
                }
            } catch (Exception e) {
            	ok = false;
            }
            
            if (ok) {
            	cachePath = "";
            }
            else {
            	return false;
            }
    	}
    	
    	else {    	
	    	int obbSize = GLHelper.getIntResource(this, "obb_size");
	    	Log.i("LoaderActivity", "obbSize retrieved from strings.xml: " + obbSize);
	    	File obbFile = new File(path + "main." + getVersion() + "." + getPackageName() + ".obb");
	    	Log.i("LoaderActivity", "actual size: " + (obbFile == null ? "NO FILE FOUND!" : obbFile.length()));
	    	// A file that doesn't exist reports length 0, so it fails here just like a file of the
	    	// wrong size.
	    	if (obbFile == null || obbFile.length() == 0 || obbFile.length() != obbSize) {
	    		return false;
	    	}
	    	
	    	cachePath = path;
    	}
    	Log.w("LoaderActivity", "Cache path set to: " + cachePath);
        
		// we get here - everything is ok
		return true;
    }
    
    // ---------------------
    // check if there is enough space on SD card
    // for anything that doesn't exist or is different size this will add to required space (even if the original file exists)
    // because we will zero out this file when we begin the download
    private long getRequiredSpace(String path) {
    	Log.w("getRequiredSpace", path);
    	// first check if all files exists.
    	// let's do at least a cheap check.
    	File dir = new File(path);
    	dir.mkdirs(); // ensure we have created the directory...
    	
    	String[] children = dir.list();
    	List<String> childList = Arrays.asList(children != null ? children : new String[0]);
    	long sum = 0;
        for (RemoteFile fl: fileList) {
        	if (!childList.contains(fl.fileName)) {
        		sum += fl.byteSize;
        	} else {
        		File rf = new File(dir, fl.fileName);
        		if (rf.length() != fl.byteSize) 
        			sum += fl.byteSize - rf.length();
        	}
        }        
        Log.i("required space", path + ": " + sum);
        return sum;    	
    }
    
    private boolean hasExternalMem() {
    	return android.os.Environment.getExternalStorageState()
    					.equals(android.os.Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Returns 0 when no external storage is mounted or when StatFs fails.
     */
    private long getBytesFreeExternal() {
    	if (!hasExternalMem()) 
    		return 0;
    	try {
	    	StatFs stat = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath() + "/_ExternalSD/");
	    	// The long cast comes before the multiplication, so the byte count of a large volume
	    	// doesn't overflow int.
	    	return stat.getAvailableBlocks() * (long)stat.getBlockSize();
    	} catch (Exception e) { }
    	return 0;
    }
    
    /**
     * This is the OBB directory on external storage, which the space check labels SD_CARD.
     */
    private String getInternalDir() {
    	return getObbMainFileDir();
    }
    private String getPhoneDir() {
    	return getApplication().getFilesDir().getPath();
    }
    private boolean hasPhoneMem() {
    	return getFilesDir() != null;
    }
    
    private boolean hasInternalMem() {
    	// Needs mounted external storage and an external files directory that the platform can
    	// provide.
    	return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
    			&& getApplication().getExternalFilesDir(null) != null;
    }
    
    private boolean hasInternalCache() {
    	return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
    			&& getApplication().getExternalCacheDir() != null;
    }
    
    private String getInternalCacheDir() {
    	return getApplication().getExternalCacheDir().getPath();
    }
    
    private boolean hasPhoneCache() {
    	return getCacheDir() != null;
    }

    private String getPhoneCacheDir() {
    	return getApplication().getCacheDir().getPath();
    }
        
    private long getBytesFreeInternal() {
    	if (!hasInternalMem()) {
    		return 0;
    	}
    	// Measures free space on the volume that holds the external cache directory, not on the
    	// obb directory itself.
    	StatFs stat = new StatFs(getApplication().getExternalCacheDir().getPath());
    	return stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }
    
    private long getBytesFreePhone() {
    	if (!hasPhoneMem()) {
    		return 0;
    	}
    	StatFs stat = new StatFs(getPhoneDir());
    	return stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

    // ---------------------
    // delete all the files in chosen location, used to ensure we don't have any clutter if the download
    // started, and then canceled
    private void deleteFiles(String path) {
    	// A null path is a no-op. Each fileList name is deleted from the path, and failed deletes
    	// are ignored.
    	if (path == null) {
    		return;
    	}
    	
    	for (int val= 0; val < fileList.length; ++val) {
    		RemoteFile rf = fileList[val];
    		File f = new File(path, rf.fileName);
    		f.delete();
    	}
    }
    
    // ---------------------
    // pick the download location and start downloading
    protected void chooseDataLocation(){
    	// only the obb directory on external storage is considered;
    	// if it doesn't have enough space -> show error
    	int requiredSpace = 0;
        for (RemoteFile fl: fileList) {
        	requiredSpace += fl.byteSize;
        }
        
        Log.i("internal", "" + getBytesFreeInternal());
        Log.i("phone", "" + getBytesFreePhone());
        Log.i("external", "" + getBytesFreeExternal());
    	
    	
    	List<CharSequence> items = new ArrayList<CharSequence>();
    	if (hasInternalMem() && getBytesFreeInternal() >= getRequiredSpace(getInternalDir())) {
    		items.add(SD_CARD);
    	}
    	
    	if (items.size() == 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// The dialog can't be cancelled, so the only way out is OK, which ends the activity
    		// with RESULT_NOMEM.
    		builder.setTitle("Not enough space")
    		.setMessage(noMemMessage)
    		.setCancelable(false)
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {          
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			LoaderActivity.this.JobDone(RESULT_NOMEM);
        		}
        	});

    		builder.show();
    	}
    	
    	else {
    		if (items.size() == 1) {
    			CharSequence opt = items.get(0);
    			if (opt.equals(SD_CARD)) {
            		// The download goes into the OBB directory, where CheckFiles looks for the
            		// file on the next resume.
            		cachePath = getInternalDir();
    			} 
    			BeginDownloadingFiles();
    		}
    	}
    }

    // ---------------------
    // finish this activity
	private void JobDone(int resultCode) {
		// BaseActivity receives true only for RESULT_OK; every other code becomes false.
		BaseActivity.OnChildActivityFinished(resultCode == RESULT_OK);
		// Clearing the static task lets the next instance start fresh instead of showing a stale
		// progress dialog.
		downloadTask = null;
		if (cancelDialog != null) {
			// Closes the cancel dialog so that it doesn't stay attached to the finishing activity.
			cancelDialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The prompt strings are loaded from resources by name. onCreateDialog formats them with
        // String.format, so they carry the placeholders it fills.
        DataDownloadPrompt = GLHelper.getStringResource(this, "data_download_prompt");
        DataDownloadInProgress = GLHelper.getStringResource(this, "data_download_in_progress");
        CancelDownloadPrompt = GLHelper.getStringResource(this, "cancel_download_prompt");
        RetryDownloadPrompt = GLHelper.getStringResource(this, "retry_download_prompt");
        noMemMessage = GLHelper.getStringResource(this, "no_mem_message");
        YesButton = GLHelper.getStringResource(this, "yes_button");
        NoButton = GLHelper.getStringResource(this, "no_button");
        GooglePlayReceivingDataPrompt = GLHelper.getStringResource(this, "google_play_prompt");
        // Built here because the name needs the versionCode and package name. Its byteSize is the
        // obb_size resource, the same value CheckFiles compares against.
        fileList = new RemoteFile[] {new RemoteFile("main." + getVersion() + "." + getPackageName() + ".obb", GLHelper.getIntResource(this, "obb_size"), 0)};
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	    // Try to use more data here. ANDROID_ID is a single point of attack.

	    // Construct the LicenseChecker with a Policy.
	    mPolicy = new APKExpansionPolicy(this,
	        new AESObfuscator(SALT, getPackageName(), deviceId));

	    mChecker = new LicenseChecker(
	        this, mPolicy,
	        BASE64_PUBLIC_KEY  // Your public licensing key.
	        );
	}
	
	
	@Override
	protected void onResume() {
		Log.w("LoaderActivity", "onResume");
		super.onResume();
		// A finished task that is still referenced is dropped; a running one only gets its
		// progress dialog shown again.
		if (downloadTask != null && downloadTask.isActive() == false) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		
		if (downloadTask != null) {
			showDialog(DIALOG_PROGRESS);
		} else if (CheckFiles(null)) {
			JobDone(RESULT_OK);
		} else if (CheckFiles(getObbMainFileDir())) {
			JobDone(RESULT_OK);
		} else if (force11BitDownloaderFlag) {
			currentDownloadUrl = getDefaultDownloadUrl();
			showDialog(DOWNLOAD_DIALOG);
		} else {
			showDialog(GOOGLE_PLAY_DIALOG);
			mChecker.checkAccess(mLicenseCheckerCallback);
		}
	}
	
	/**
	 * Writes the static field, so the change is seen by every instance of the activity and by the
	 * download task.
	 */
	public void setCachePath(String cachePath) {
		LoaderActivity.cachePath = cachePath;
	}
	
    // ---------------------
    // dismiss any open dialogs
    @Override
	protected void onPause() {
		// Dismisses the dialogs kept in fields. The progress dialog is not among them; onResume
		// shows it again while a task runs.
		if (retryDialog != null) {
			retryDialog.dismiss();
		}

		if (cancelDialog != null) {
			cancelDialog.dismiss();
		}

		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}

		if (googleDialog != null) {
			googleDialog.dismiss();
		}
		super.onPause();
	}

    // ---------------------
    // create each dialog as we need it
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
    	
    	// Recomputed on each call and used as the progress maximum. With a single entry it equals
    	// obb_size.
    	int totalSize = 0;
        for (RemoteFile fl: fileList) {
        	totalSize += fl.byteSize;
        }
        
        switch (id) {
            case DIALOG_PROGRESS:
        		progressDialog = new ProgressDialog(LoaderActivity.this);
        		progressDialog.setMessage(DataDownloadInProgress);
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        		progressDialog.setMax(totalSize);
        		progressDialog.setCancelable(true);
        		progressDialog.setOnCancelListener(progressDialogCancelListener);        		
                return progressDialog;
            case DIALOG_CANCEL:    			
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setMessage(CancelDownloadPrompt);
        		builder.setPositiveButton(YesButton, downloadCancelDialogClickListener);
        		builder.setNegativeButton(NoButton, downloadCancelDialogClickListener);
        		builder.setOnCancelListener(downloadCancelDialogCancelListener);
    			
    			cancelDialog = builder.create();
    			return cancelDialog;
    		case DIALOG_RETRY:
    			builder = new AlertDialog.Builder(this);
    			builder.setMessage(String.format(RetryDownloadPrompt, downloadErrorCause));
        		builder.setPositiveButton(YesButton, retryConfirmationDialogClickListener);
        		builder.setNegativeButton(NoButton, retryConfirmationDialogClickListener);
        		builder.setOnCancelListener(downloadConfirmationDialogCancelListener);
        		
    			retryDialog = builder.create();
    			return retryDialog;
            case DOWNLOAD_DIALOG:
            	builder = new AlertDialog.Builder(this);
            	builder.setMessage(String.format(DataDownloadPrompt, GLHelper.getStringResource(this, "product_name"), 
            			GLHelper.getIntResource(this, "obb_size") / 1024 / 1024));
            	builder.setPositiveButton(YesButton, downloadConfirmationDialogClickListener);
            	builder.setNegativeButton(NoButton, downloadConfirmationDialogClickListener);
            	builder.setOnCancelListener(downloadConfirmationDialogCancelListener);
            	
                downloadDialog = builder.create();
                return downloadDialog;
            // Has no buttons: it stays up while the license check runs, and Back ends the activity
            // as cancelled.
            case GOOGLE_PLAY_DIALOG:
            	builder = new AlertDialog.Builder(this);
            	builder.setMessage(String.format(GooglePlayReceivingDataPrompt, GLHelper.getStringResource(this, "product_name")));
            	builder.setOnCancelListener(downloadConfirmationDialogCancelListener);
            	
            	googleDialog = builder.create();            	
                return googleDialog;
            default:
                return super.onCreateDialog(id, bundle);
        }
    }
    
    /**
     * All three outcomes go on to the download dialog; they differ only in which URL they pick.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
    	public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // remember the expansion URL, or fall back to the stored/default one
            String fileName = mPolicy.getExpansionFileName(0);
            String url = mPolicy.getExpansionURL(0);
            long size = mPolicy.getExpansionFileSize(0);
            // A URL from the license response is saved, so a later allow that comes without one
            // reuses it; with nothing saved, the default server URL is used.
            if (url != null) {
            	SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
                editor.putString("expansionURL", url);
                editor.commit();
            } else {
            	url = getSharedPreferences("preferences", MODE_PRIVATE).getString("expansionURL", getDefaultDownloadUrl());
            }
            currentDownloadUrl = url;
            
            Log.i("LoaderActivity", "================================ ALLOW " + reason);
            Log.i("LoaderActivity", "===================== EXPANSION NAME: " + fileName);
            Log.i("LoaderActivity", "===================== EXPANSION URL: " + url);
            Log.i("LoaderActivity", "===================== EXPANSION SIZE: " + size);
                        
            if (googleDialog != null) {
            	googleDialog.dismiss();
            }
            // The explicit dismiss above closes the dialog; dismissDialog also clears it from the
            // activity's managed dialogs so that it isn't shown again after the activity is
            // recreated.
            dismissDialog(GOOGLE_PLAY_DIALOG);
            showDialog(DOWNLOAD_DIALOG);

        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.i("LoaderActivity", "================================ DON'T ALLOW " + reason);
            // fall back to the default download server
            currentDownloadUrl = getDefaultDownloadUrl();
            
            if (googleDialog != null) {
            	googleDialog.dismiss();
            }
            dismissDialog(GOOGLE_PLAY_DIALOG);
            showDialog(DOWNLOAD_DIALOG);
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.e("LoaderActivity", "===================== ERROR " + errorCode);
            // An error from the licensing service also falls back to the default server instead of
            // ending the activity.
            currentDownloadUrl = getDefaultDownloadUrl();
            
            if (googleDialog != null) {
            	googleDialog.dismiss();
            }
            dismissDialog(GOOGLE_PLAY_DIALOG);
            showDialog(DOWNLOAD_DIALOG);
        }
    }
    
    private String getObbMainFileDir() {
    	// Ends with a slash, so CheckFiles can append the OBB file name directly.
    	return android.os.Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() + "/";
	}

}
