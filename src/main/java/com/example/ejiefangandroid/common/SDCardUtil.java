/*
 * Static helpers for external storage. getSDPath returns the storage root only while it is
 * mounted, and getOutputMediaFile builds a timestamped image or video File inside a "medical"
 * folder under the public Pictures directory.
 */
package com.example.ejiefangandroid.common;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDCardUtil {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Returns null rather than a path when external storage is not in the mounted state.
		return sdDir == null ? null : sdDir.toString();
	}

	/** 
	* Create a File for saving an image or video.
	*/ 
	@SuppressLint("SimpleDateFormat")
	public static File getOutputMediaFile(int type) {
		File file=null;
		File mediaStorageDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "medical");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {				            
				Log.d("medical","failed to create [medical] directory!");
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());				    
		// Only a File object is built here and nothing is written to disk; any type other than
		// MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO returns null.
		if (type == MEDIA_TYPE_IMAGE) {
			file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp+ ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			file = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp+ ".mp4");
		}
		return file;
	}
	
}
