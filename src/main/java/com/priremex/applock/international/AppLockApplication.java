/*
 * At startup, applies the saved background, sets up the shared image loader with an unlimited disk
 * cache on external storage, and starts an app-loading task and server registration. The instance
 * also holds the last package, the last unlocked package and a checked flag; the first and last of
 * these are read and written under a lock on the application.
 */
package com.priremex.applock.international;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.priremex.applock.bean.Background;
import com.priremex.applock.util.BackgroundKeeper;
import com.priremex.applock.util.InAppIntentUtil;
import com.google.android.gcm.ServerUtilities;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rcplatform.apps.LoadAndroidAppTask;

import java.io.File;

public class AppLockApplication extends Application{

	private static final String CACHE_DIR = ".rcplatform/imageCache";
	
	/**
	 * Starts as an empty string rather than null, so readers get "" before any set.
	 */
	private String lastPackage = "";
	
	private String lastUnlockPackage = "";
	
	private boolean isChecked = false;
	@Override
	public void onCreate() {
		super.onCreate();
		Background.changeBackground(BackgroundKeeper.getBackground(this));
		Log.i("AppLockDebug", "AppLockApplication onCreate:");
		File cacheDir = new File(Environment.getExternalStorageDirectory(),CACHE_DIR);
		// Creates the folder and any missing parents before the cache is built on it.
		cacheDir.mkdirs();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
		.discCache(new UnlimitedDiscCache(cacheDir)).build();
		ImageLoader.getInstance().init(configuration);
		// If execute throws, register is skipped; either failure is only printed, so startup
		// continues.
		try {
			LoadAndroidAppTask.getInstance(this).execute();
			ServerUtilities.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so it runs even when the calls above failed.
		ServerUtilities.setRCGcmOperation(new InAppIntentUtil());
	}
	
	public void setLastPackage(String lastPackage){
		synchronized (this) {
		this.lastPackage = lastPackage;	
		}
	}
	
	public String getLastPackage(){
		synchronized (this) {
			return lastPackage;				
		}
	}
	
	public void setChecked(boolean isChecked){
		synchronized (this) {
			this.isChecked = isChecked;
		}
	}
	
	public boolean isChecked(){
		synchronized (this) {
			return isChecked;
		}
	}
	
	public void setLastUnlock(String pckName){
		lastUnlockPackage = pckName;
	}

	public String getLastUnlock(){
		return lastUnlockPackage;
	}


}
