/*
 * Keeps an image cache on external storage. It picks a writable storage root, builds nested
 * folders under it, saves and loads bitmaps, and deletes the oldest images when the cache is large
 * or free space is low. The root is stored in cacheRoot by the first of getAvailableSpaceMb,
 * hasCachedFile, loadDrawable, loadBitmap or saveImage to run, and each of them reuses it
 * afterwards. saveImage creates the folder, cleans it, then checks free space before writing.
 * hasCachedFile refreshes a file's modification time, so the oldest-first cleanup treats recently
 * read images as newer.
 */
package com.torberia.bus.commen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import com.torberia.reading.imageloader.TextFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 本应用用于存储外部数据的工具类
 *
 */
public class ExternalStorageUtils {
	public final static String LIST_IMAGE_DIR = "/Android/data/com.torberia.bus.main/files/images/list";
	public final static String BIG_IMAGE_DIR = "/Android/data/com.torberia.bus.main/files/images/big";
	public final static String AVATAR_DIR = "/Android/data/com.torberia.bus.main/files/avatar";
	public final static String SPLASH_DIR = "/Android/data/com.torberia.bus.main/files/splash";
	
	/**
	 * Set only while null, then prefixed to every relative path, so a storage change after the
	 * first lookup is not picked up.
	 */
	private static String cacheRoot;
	private final static String APP_FILES_DIR = "/Android/data/com.torberia.bus.main/files";
	/**
	 * 1024 × 1024 bytes, used to turn byte counts into megabytes.
	 */
	private final static int BYTES_PER_MB = 1048576;
	private final static int FREE_SPACE_THRESHOLD_MB = 200;                //最小预留空间
	private final static int IMAGE_CACHE_MIN_FREE_MB = 200;                   //保留缓存大小
	
	public static boolean isExternalStorageMounted() {
		String allwed = Environment.MEDIA_MOUNTED;
		return Environment.getExternalStorageState().equals(allwed);
	}
	/**创建目录*/
	public static void createDirectories(String root, String image_path) {
		String newPath = root;
		String path = image_path.substring(1);
		while(path.lastIndexOf("/") > 0) {
			newPath += "/" + path.substring(0, path.indexOf("/"));
			File dirs = new File(newPath);
			if(!dirs.exists()) {
				dirs.mkdirs();
			}
			path = path.substring(path.indexOf("/") + 1);
		}
		newPath += "/" + path;
		File dirs = new File(newPath);
		if(!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	/**检测磁盘,判断是否存在SD卡*/
	public static String getStorageRoot() {
		String externalStorage;
		// Prefers a probed writable location and falls back to the primary external storage
		// directory when none is found.
		if(findWritableStorage() != null) {
			externalStorage = findWritableStorage();
		} else {
			externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return externalStorage;		
	}

	/**获取虚拟硬盘列表*/
	private static ArrayList<String> getMountPoints() {
		// The mount table is split on single spaces; the token two places after each one
		// containing dev_mount is taken as a mount path and kept only if it exists.
		String mountpoints = TextFileReader.readText("/system/etc/vold.fstab");
		String parts[] = mountpoints.split(" ");
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i < parts.length; i++) {
			if(parts[i].contains("dev_mount")) {
				if(new File(parts[i + 2]).exists()) {
					list.add(parts[i + 2]);
				}
			}
		}
		return list;
	}

	/**获取可写存储*/
	public static String findWritableStorage() {
		String external;
		// Mounted primary storage is returned at once, without the write probe below.
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			external = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getAbsolutePath();
			return external;
		}
		String candidate = null;
		// Each writable directory is probed by creating and deleting a timestamped folder.
		// candidate keeps the first directory that passes the test.
		for(String file : getMountPoints()) {
			File path = new File(file);
			if(path.isDirectory() && path.canWrite()) {
				candidate = path.getAbsolutePath();
				final String testWriteable = new SimpleDateFormat(
						"ddMMyyyy_HHmmss").format(new Date());
				File testFile = new File(candidate, "test_" + testWriteable);
				if(testFile.mkdirs()) {
					testFile.delete();
					break;
				} else {
					// A failed probe clears candidate, so a later mount point can still qualify,
					// and null is returned if none does.
					candidate = null;
				}
			}
		}

		if(candidate != null) {
			external = new File(candidate).getAbsolutePath();
			return external;
		}
		return null;
	}

	/**获取剩余存储空间<单位:MB>*/
	public static int getAvailableSpaceMb() {
		if (cacheRoot == null) {
			cacheRoot = getStorageRoot();
		}
		final int result;
		StatFs fs = new StatFs(cacheRoot);
		// The product is computed as a double so block count times block size can't overflow an
		// int; 51200 blocks of 4096 bytes give 200 MB.
		final double avs = (double) fs.getAvailableBlocks()*fs.getBlockSize();
		result = (int) (avs/ BYTES_PER_MB);
		return result;

	}

	/**检测文件是否存在*/
	public static boolean hasCachedFile(String image_path) {
		boolean has_file = false;
		if (cacheRoot == null) {
			cacheRoot = getStorageRoot();
		}

		File pic = new File(cacheRoot + image_path);
		if(pic.exists()) {
			// A zero-length file counts as missing and is deleted so it can be saved again; a
			// non-empty one is touched so cleanup treats it as recently used.
			if(pic.length() <= 0) {
				pic.delete();
			} else {
				touchFile(cacheRoot + image_path);
				has_file = true;
			}
		}
		return has_file;
	}
	
	/**调整最后一次修改文件的时间*/
	public static void touchFile(String path) {
		File file = new File(path);
		file.setLastModified(System.currentTimeMillis());
	}

	/**按照先进先出原则清除缓存*/
	public static boolean cleanImageCache(String d_path) {
		boolean result = false;
		File imageDir = new File(d_path);
		File[] listfiles = imageDir.listFiles();
		if(listfiles == null) {
			result = true;
		} else {
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				int counter = 0;
				for (int i = 0; i < listfiles.length; i++) {
					// Files whose names contain none of .jpg, .bmp or .png are deleted; only image
					// files add their byte length to counter.
					if(!listfiles[i].getName().contains(".jpg")
							&& !listfiles[i].getName().contains(".bmp")
							&& !listfiles[i].getName().contains(".png")) {
						listfiles[i].delete();
					} else {
						counter += listfiles[i].length();
					}
				}
				// Listing again leaves out the files just deleted.
				File[] new_files = new File(d_path).listFiles();
				if (counter > FREE_SPACE_THRESHOLD_MB * BYTES_PER_MB
						|| IMAGE_CACHE_MIN_FREE_MB > getAvailableSpaceMb()) {
					// Removes forty percent plus one of the entries, e.g. 10 files gives (int)(4.0
					// + 1) = 5; with 0 files the bound i < new_files.length stops the loop.
					int removeFactor = (int) ((0.4 * new_files.length) + 1);

					// Ascending modification time puts the least recently written or touched files
					// first, so they are the ones removed.
					Arrays.sort(new_files, new FileTimeComparator());
					for (int i = 0; i < removeFactor && i < new_files.length; i++) {
						if(new_files[i].getName().contains(".jpg")
								|| new_files[i].getName().contains(".bmp")
								|| new_files[i].getName().contains(".png")) {
							new_files[i].delete();
						}
					}

				}
				// Free space is measured again after deletion to set the result.
				if(getAvailableSpaceMb() > IMAGE_CACHE_MIN_FREE_MB) {
					result = true;
				}
			}
		}
		return result;
	}

	/**加载位图*/
	public static Drawable loadDrawable(String d_path, String p_path) {
		if (cacheRoot == null) {
			cacheRoot = getStorageRoot();
		}
		// d_path is relative to cacheRoot and should start with a separator; p_path is the file
		// name inside it.
		String path = cacheRoot + d_path + "/" + p_path;
		Drawable drawable = null;
		try {
			FileInputStream fis = new FileInputStream(new File(path));
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				drawable = new BitmapDrawable(bitmap);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the file can't be opened; the stream is closed in finally even if decoding
		// throws.
		return drawable;
	}
	/**加载位图*/
	public static Bitmap loadBitmap(String d_path, String p_path) {
		if (cacheRoot == null) {
			cacheRoot = getStorageRoot();
		}
		String path = cacheRoot + d_path + "/" + p_path;
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(new File(
					path));
			try {
				bitmap = BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**保存图片*/
	public static void saveImage(String d_path, String p_path, Drawable draw) {
		if (cacheRoot == null) {
			cacheRoot = getStorageRoot();
		}
		createDirectories(cacheRoot, d_path);
		// Cleanup runs before every save, and nothing is written while free space stays below
		// IMAGE_CACHE_MIN_FREE_MB.
		cleanImageCache(cacheRoot + d_path);
		if(IMAGE_CACHE_MIN_FREE_MB > getAvailableSpaceMb()) {
			return;
		}
		// draw must be a BitmapDrawable or the cast throws ClassCastException.
		Bitmap ret = ((BitmapDrawable) draw).getBitmap();
		File f = new File(cacheRoot + d_path + "/" + p_path);
		if(f.length() < 0) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// Thread.interrupted clears the interrupt flag while checking it; an interrupted
			// thread writes nothing.
			if(!Thread.interrupted()) {
				fos = new FileOutputStream(f);
				// Any file name containing png is written as PNG, everything else as JPEG at
				// quality 100.
				if(p_path.contains("png")) {
					ret.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else {
					ret.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				fos.flush(); 
				fos.close();
				// Nulling fos marks success, so the finally block closes and deletes the file only
				// when a step threw partway through the write.
				fos = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				f.delete();
			}
		}
	}

	/**文件时间比较器*/
	private static class FileTimeComparator implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			return compareByModified((File) a, (File) b);
		}

		public int compareByModified(File a, File b) {
			// Comparing yields 1, 0 or -1 directly, since casting the difference of two long
			// timestamps to int could overflow.
			return a.lastModified() > b.lastModified() ? 1 : (a.lastModified() == b.lastModified() ? 0 : -1);
		}
	}
}
