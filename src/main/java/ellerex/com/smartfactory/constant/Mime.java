package ellerex.com.smartfactory.constant;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件后缀与MIME类型的对应关系，用于调用系统程序打开文件
 */
public class Mime {
	/**
	 * Keys are lower-case suffixes without the dot, which is what getMIMEType looks up.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<>();

	static {
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("rar", "application/x-rar-compressed");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("amr", "audio/amr");
		MIME_TYPES.put("wmv", "video/x-ms-wmv");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("avi", "video/x-msvideo");
		MIME_TYPES.put("flv", "video/x-flv");
		MIME_TYPES.put("3gp", "video/3gpp");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
	}

	/**
	 * MIME type of a file by its suffix (any case): the table above first, then the system's
	 * map; the wildcard type when the suffix is unknown or missing, so the system offers every app.
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		// Only the last dot counts, so "a.tar.zip" gives "zip". A name with no dot, or ending in
		// one, has no suffix.
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "*/*";
		}
		// Locale.US keeps the lower-casing the same whatever the device language, so "PHOTO.JPG"
		// looks up "jpg" and gives image/jpeg.
		String suffix = name.substring(dot + 1).toLowerCase(Locale.US);
		String type = MIME_TYPES.get(suffix);
		if (type == null) {
			// A suffix outside the table, such as "html", can still be found in the system map; a
			// null from it falls through to the wildcard.
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
		}
		return type != null ? type : "*/*";
	}
}
