/*
 * Builds the app's folder tree under the external storage root and offers helpers for media files.
 * getRootDir gives the SD card root when PhoneUtils reports one, getAppDataDir appends acmeapp,
 * and each specific getter appends one subfolder. The getters create missing folders on every call
 * and return the absolute path. Other helpers turn a content Uri into a file path, put a video's
 * first frame into an ImageView or a JPEG file, and open a file in another app by its MIME type.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.constant.Mime;

public class FileUtils {

    /** 
     * 获取根目录路径, 有SD卡则获取其路径, 否则返回null
     * @return 根目录路径
     */  
    public static String getRootDir() {
        // Returns null when no SD card is reported, and every getter below builds on this value.
        return PhoneUtils.hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    /**
     * 获取应用数据路径
     * @return 应用数据路径
     */
    public static String getAppDataDir(){
        String dirStr = getRootDir() + File.separator + "acmeapp";
        File dir = new File(dirStr);
        if (!dir.exists()){
            // mkdir creates one level only, so the subfolder getters rely on this call having made
            // acmeapp first; the path is returned even when mkdir reports failure.
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getCheckinImagesDir() {
        String dirStr = getAppDataDir() + File.separator + "checkin_images";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getSavedImagesDir() {
        String dirStr = getAppDataDir() + File.separator + "saved_images";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getAudioRecordDir(){
        String dirStr = getAppDataDir() + File.separator + "record_audios";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getCrashLogDir(){
        String dirStr = getAppDataDir() + File.separator + "crash_logs";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getRecordFaceDir(){
        String dirStr = getAppDataDir() + File.separator + "record_faces";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getTakePhotoDir() {
        String dirStr = getAppDataDir() + File.separator + "take_photos";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getRecordVideoPath(){
        String dirStr = getAppDataDir() + File.separator + "record_videos";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getNameUsernameDir() {
        String dirStr = getAppDataDir() + File.separator + "db";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getImageFilePathFromUri(Context context, Uri fileUri) {
        Cursor cursor = null;
        // Only the DATA column is requested, which holds the file path on the device.
        String[] proj = { MediaStore.Images.Media.DATA }; // 要查询的内容

        try {
            cursor = context.getContentResolver().query(fileUri,
                    proj,
                    null,
                    null,
                    null);
            // A null cursor or an empty result returns null; the finally block still closes the
            // cursor on this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            //最后根据索引值获取图片路径
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            return path;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getVideoThumbnailPath(){
        String dirStr = getAppDataDir() + File.separator + "video_thumbnail";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getUpgradeFileDir(){
        String dirStr = getAppDataDir() + File.separator + "upgrade";
        File dir = new File(dirStr);
        if (!dir.exists()){
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getImageCachePath(){
        String dirStr = getAppDataDir() + File.separator + "image_cache" + File.separator + "temp";
        File dir = new File(dirStr);
        if (!dir.exists()){
            // Two new levels, image_cache and temp, are added here, so mkdirs is used instead of
            // mkdir.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void showFirstFrame(String vedioPath, ImageView imgView) {
        // createVideoThumbnail returns null when it cannot decode the video, and the view's image
        // is then cleared.
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(vedioPath,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        imgView.setImageBitmap(bm);
    }

    public static File getVideoThumbnailFile(File vedioFile) {
        File file = null;
        try {
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(
                    vedioFile.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

            // The file is named by the current time in milliseconds and has no extension.
            file = new File(FileUtils.getVideoThumbnailPath()+File.separator+System.currentTimeMillis());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // A null bitmap throws here; the outer catch prints it and the method returns null
                // instead of a file.
                bm.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    public static boolean openFile(Context context, File file) {
        boolean success;
        try {
            // 使用intent调用系统提供的相应的软件来打开
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 根据路径获取MIME

            String mime = Mime.getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), mime);

            // NEW_TASK lets a context that is not an Activity start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as no app handling the type, gives false instead of an exception.
            success = false;
        }
        return success;
    }
}
