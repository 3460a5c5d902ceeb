/*
 * Resolves the photo and video directories under the public DCIM folder once, at class load,
 * choosing them from device build strings, and creates any that are missing. Both paths end with a
 * separator, so a file name can be appended directly.
 */
package com.syvalio.qd.constant;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

public abstract class FileConst {

	public final static String DICMFilePath = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getPath();
	public static String CameraFilePath;
	public static String PhotoFilePath;

	static {
		// 按机型区分照片/视频的存储目录
		if ((Build.FINGERPRINT.contains("Flyme")
				|| Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE)
						.matcher(Build.DISPLAY).find()
				|| Build.MANUFACTURER.contains("Meizu") || Build.MANUFACTURER
					.contains("MeiZu"))) {
			// On these builds photos and videos go to separate Camera and Video subfolders; on all
			// other builds both share Camera.
			PhotoFilePath = DICMFilePath + File.separator + "Camera"
					+ File.separator;
			CameraFilePath = DICMFilePath + File.separator + "Video"
					+ File.separator;
		} else if ((Build.FINGERPRINT.contains("vivo")
				|| Pattern.compile("vivo", Pattern.CASE_INSENSITIVE)
						.matcher(Build.DISPLAY).find()
				|| Build.MANUFACTURER.contains("vivo") || Build.MANUFACTURER
					.contains("vivo"))) {
			PhotoFilePath = CameraFilePath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath()
					+ File.separator + "Camera" + File.separator;
		} else {
			CameraFilePath = PhotoFilePath = DICMFilePath + File.separator
					+ "Camera" + File.separator;
		}

		// When both fields hold the same path, the second call finds the directory already present
		// and does nothing.
		createFile(CameraFilePath);
		createFile(PhotoFilePath);
	}

	public static void createFile(String CameraFilePath) {
		File dirFile = new File(CameraFilePath);
		if (!dirFile.exists()) {
			// mkdirs also creates any missing parent directories.
			dirFile.mkdirs();
		}
	}

}
