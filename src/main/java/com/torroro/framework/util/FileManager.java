/*
 * Locates, tests, writes and reads files in one named directory, which is either app-private
 * through Context.getDir or under the external storage root. Instances come from create() and stay
 * private until setNotPrivate() is called, so that flag decides every later path. The overloads
 * fill a missing directory name with TEMP and a missing Context with null. In private mode a null
 * Context makes each method return false, null or nothing. Bitmaps are stored as PNG and read back
 * through BitmapFactory.
 */
package com.torroro.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileManager {

	/**
	 * Directory name used whenever a caller passes a null dirName.
	 */
	private static String TEMP_DIR = "TEMP";
	private boolean isPrivate = true;
	private FileManager(){
		isPrivate = true;
	}
	public static FileManager create(){
		return new FileManager();
	}

	public FileManager setNotPrivate(){
		isPrivate = false;
		return this;
	}

	public void createDirectory(){
		this.createDirectory(null);
	}

	public void createDirectory(Context c){
		this.createDirectory(c, null);
	}

	/**
	 * In private mode getDir creates the directory if needed, so the exists check confirms it. In
	 * external mode mkdirs also creates missing parents and returns false if creation fails.
	 */
	public boolean createDirectory(Context c, String dirName){
		if((c==null) && isPrivate) return false;
		if(isPrivate){
			File dir;
			if(dirName==null)
				dir = c.getDir(TEMP_DIR, Activity.MODE_PRIVATE);
			else
				dir = c.getDir(dirName, Activity.MODE_PRIVATE);
			return dir.exists();
		}else{
			File root = Environment
					.getExternalStorageDirectory();

			if (root == null)
				return false;
			File dir;
			if(dirName==null)
				dir = new File(root + File.separator
					+ TEMP_DIR);
			else
				dir = new File(root + File.separator
						+ dirName);
			return dir.exists() || dir.mkdirs();
		}
	}

	public File getDirectory(){
		return this.getDirectory(null);
	}

	public File getDirectory(Context c){
		return this.getDirectory(c, null);
	}

	/**
	 * In external mode this only builds the File and creates nothing, so the directory returned
	 * may not exist yet.
	 */
	public File getDirectory(Context c, String dirName){
		if((c==null) && isPrivate) return null;

		if(isPrivate){
			if(dirName==null)
				return c.getDir(TEMP_DIR, Activity.MODE_PRIVATE);
			else
				return c.getDir(dirName, Activity.MODE_PRIVATE);
		}
		File root = Environment
				.getExternalStorageDirectory();

		if (root == null)
			return null;
		if(dirName==null)
			return new File(root + File.separator
				+ TEMP_DIR);
		else
			return new File(root + File.separator
					+ dirName);
	}

	public boolean hasFile(String name){
		return this.hasFile(null, name);
	}

	public boolean hasFile(Context c, String name){
		return this.hasFile(c, null, name);
	}

	/**
	 * Private lookups go through getDirectory, whose getDir call creates the directory as a side
	 * effect; external lookups only build a path.
	 */
	public boolean hasFile(Context c, String dirName, String name){
		if(((c==null) && isPrivate) || (name==null)) return false;
		if(isPrivate) {
			if(dirName==null)
				return new File(getDirectory(c), name).exists();
			else
				return new File(getDirectory(c, dirName), name).exists();
		}
		else{
			File root = Environment
					.getExternalStorageDirectory();

			if (root == null)
				return false;
			if(dirName==null)
				return new File(root + File.separator
					+ TEMP_DIR, name).exists();
			else
				return new File(root + File.separator
						+ dirName, name).exists();
		}
	}

	public File getFile(Context c, String name){
		return getFile(c, null, name);
	}

	/**
	 * Uses the same paths as hasFile, but yields the File only when it exists and null otherwise.
	 */
	public File getFile(Context c, String dirName, String name){
		if(((c==null) && isPrivate) || (name==null)) return null;
		if(isPrivate) {
			File f;
			if(dirName==null) {
				f = new File(getDirectory(c), name);

				if (!f.exists())
					return null;
			}
			else {
				f = new File(getDirectory(c, dirName), name);
				if (!f.exists())
					return null;
			}
			return f;
		}
		else{
			File root = Environment
					.getExternalStorageDirectory();
			File f;
			if (root == null)
				return null;
			if(dirName==null) {
				f = new File(root + File.separator
						+ TEMP_DIR, name);
				if (!f.exists())
					return null;
			}
			else {
				f = new File(root + File.separator
						+ dirName, name);
				if (!f.exists())
					return null;
			}
			return f;
		}
	}

	public void saveBitmap(Context c, String name, Bitmap bmp){
		this.saveBitmap(c, null, name, bmp);
	}

	public void saveBitmap(String dirName, String name, Bitmap bmp){
		this.saveBitmap(null, dirName, name, bmp);
	}

	/**
	 * Writes bmp to name inside the chosen directory and replaces any file already there. Failures
	 * are printed and swallowed, so the caller has no result to check.
	 */
	public void saveBitmap(Context c, String dirName, String name, Bitmap bmp){
		if(((c == null) && isPrivate) || ((bmp == null) || (name == null)))
			return;
		try {
			// In external mode the directory must already exist, because getDirectory does not
			// create it.
			File dir = new File(getDirectory(c, dirName), name);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 70 does not change the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 70, baos);
			FileOutputStream fos = new FileOutputStream(dir);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			baos.flush();
			baos.close();
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
	}

	public Bitmap getBitmap(String filename){
		return getBitmap(null, null, filename);
	}

	public Bitmap getBitmap(Context c, String filename){
		return getBitmap(c, null, filename);
	}

	public Bitmap getBitmap(Context c, String dirName, String filename){
		return getBitmap(c, dirName, filename, null);
	}

	/**
	 * Returns null when the file is absent or cannot be decoded, as BitmapFactory.decodeFile does.
	 * opt may be null; when opt.inJustDecodeBounds is set, only opt is filled and null is
	 * returned.
	 */
	public Bitmap getBitmap(Context c, String dirName, String filename, BitmapFactory.Options opt){
		if(((c==null) && isPrivate) || (filename==null)) return null;
		try {
			String _path = new File(getDirectory(c, dirName), filename).getAbsolutePath();
			return BitmapFactory.decodeFile(_path, opt);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
