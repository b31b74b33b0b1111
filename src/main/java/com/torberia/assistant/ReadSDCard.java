/*
 * Static helpers that save and load JPEG images and that check files and folders under the
 * external storage root. Paths passed in are appended straight to that root, so they start with
 * "/". isFileExists also deletes a file it judges truncated, and saveDrawableInSDCard creates the
 * folder chain before writing.
 */
package com.torberia.assistant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从SD卡读取或者将数据存储到SD卡中
 */
public class ReadSDCard {
	/**
	 * Read once when the class loads; every path below is built from this value.
	 */
	private static String sacardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sdcard]
	 * 
	 * @return
	 */
	public static boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断在sdcard中是否存在应用存储专用文件夹即“BUS”，如果没有就新建
	 */
	private static void checkBUSFolder() {
		// mkdir creates only this single level, directly under the root.
		File file = new File(sacardPath + "/BUS");
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 检察文件path无实则新建
	 * 
	 * @param path
	 */
	public static void checkFolder(String path) {
		String curFileP = sacardPath;
		// The leading "/" is dropped, then each segment is created in turn. For "/busdata/cja",
		// root/busdata is created first, then the loop ends with fp "cja" and root/busdata/cja is
		// created.
		String fp = path.substring(1);
		while (fp.lastIndexOf("/") > 0) {
			curFileP += "/" + fp.substring(0, fp.indexOf("/"));
			File file = new File(curFileP);
			if (!file.exists()) {
				file.mkdirs();
			}
			fp = fp.substring(fp.indexOf("/") + 1);
		}
		curFileP += "/" + fp;
		File file = new File(curFileP);
		if (!file.exists()) {
			file.mkdirs();
		}

	}

	/**
	 * 判断文件是否在SDCard未破损
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isFileExists(String path, long imageSize) {
		File file = new File(sacardPath + path);
		boolean exists = true;
		if (file.exists()) {
			Log.e("fileExists", sacardPath + path);
			long fLen = file.length();
			Log.i("文件大小", fLen + ":" + imageSize);
			// A file more than two bytes short of imageSize is deleted and reported missing; an
			// imageSize of 0 or less skips the size check. With imageSize 1000, a 997-byte file is
			// deleted and a 998-byte file is kept.
			if (fLen < imageSize - 2 && imageSize > 0) {
				file.delete();
				Log.i("isFileExists", "删除文件");
				exists = false;
			}
		} else {
			Log.e("fileNotExists", sacardPath + path);
			exists = false;
		}
		return exists;
	}

	/**
	 * 存储一张图片下来
	 * 
	 * @param folderPath
	 *            存储路径 为这种格式 如 /busdata/cja
	 * @param fileName
	 *            文件名字 如：5.jpg
	 * @param drawable
	 *            Drawable对象图片
	 */
	public static void saveDrawableInSDCard(String folderPath, String fileName,
			Drawable drawable) {
		checkBUSFolder();
		checkFolder(folderPath);
		// A drawable that is not a BitmapDrawable throws ClassCastException here, before any file
		// is opened.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bmp = bd.getBitmap();
		FileOutputStream bos = null;
		File f = new File(sacardPath + folderPath + "/" + fileName);
		// The write happens whether or not f already exists, as long as f is not a folder.
		if (!f.isDirectory())
			try {
				// Thread.interrupted also clears the interrupt flag, and an interrupted thread
				// writes nothing.
				if (!Thread.interrupted()) {
					bos = new FileOutputStream(f);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					// The finally block closes bos again; a second close on a FileOutputStream has
					// no effect.
					bos.close();
					Log.e("savePicatSDCard", sacardPath + folderPath + "/" + fileName);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * 获得在SDCard中的图片
	 * 
	 * @param folderPath
	 * @param fileName
	 * @return
	 */
	public static Drawable getDrawableFromSDCard(String folderPath, String fileName) {
		FileInputStream fis = null;
		String file = sacardPath + folderPath + "/" + fileName;
		BitmapDrawable bitmapDrawable = null;
		try {
			// A missing file is caught below, and null is then returned.
			fis = new FileInputStream(new File(file));
			// decodeStream returns null for data it cannot decode, and the drawable then wraps a
			// null bitmap. The stream is closed in the finally block.
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			bitmapDrawable = new BitmapDrawable(bmp);
			Log.e("getFromSDCard", "ok");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmapDrawable;
	}



}
