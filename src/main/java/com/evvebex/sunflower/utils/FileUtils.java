/*
 * Provides small file helpers: appending text or bytes as a line, deleting and testing files,
 * creating an empty MediaStore image entry for a photo, and flattening a URL or path into a single
 * file name. writeFile opens the file in append mode on each call and reports failure as false
 * instead of throwing.
 */
package com.evvebex.sunflower.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
	public static boolean writeFile(String filename,String msg) {
		return writeFile(filename, msg.getBytes());
	}
	
	public static boolean writeFile(String filename,byte[] buff) {
		OutputStream os = null;
		boolean result = true;
		try {
			// Append mode plus the trailing newline makes each call add one line.
			os = new FileOutputStream(filename, true);
			os.write(buff);
			os.write('\n');
		} catch (IOException e) {
			result = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
				}
			}
		}
		return result;
	}
	
	public static void removeFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			Logger.debug("delete = " + file.delete());
		}
	}
	
	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 获取照相的图片存储位置
	 * @return
	 */
	public static Uri getPhotoUri(Context context) {

		// 获取媒体库的ContentResolver
		ContentResolver cr = context.getContentResolver();

		Uri photoUri = null;
		ContentValues cvPhoto = new ContentValues();
		try {
			// If the external images table rejects the insert, the entry is created in internal
			// storage instead. insert may still return null.
			photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cvPhoto);
		} catch (UnsupportedOperationException uoe) {
			photoUri = cr.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, cvPhoto);
		}

		return photoUri;

	}

	public static String getFileFullName(String path){
		String fullName = null;
		if(TextUtils.isEmpty(path)){
			return null;
		}
		
		// Drops the query from the last '?', then prefixes the file name with the directory part
		// stripped of '.', '/' and ':'. For example, "a.b/c/x.png?v=1" gives "abcx.png", and an
		// empty or null path gives null.
		int eindex = path.lastIndexOf(SPLIT_SYMBOL);
		String url = eindex >= 0 ? path.substring(0, eindex) : path;
		int index = url.lastIndexOf("/");
		String bitmapName = url.substring(index+1);
		String prefixName = index >= 0 ? url.substring(0,index).replace(".", "").replace("/", "").replace(":", "") : "";
		fullName = prefixName + bitmapName;
		
		return fullName;
	}
	
	private final static String SPLIT_SYMBOL = "?";

}
