package com.jalveria.android.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Local photo and video files: new capture files under the FileProvider's Pictures/ and Movies/
 * paths, JPEG thumbnails under the app's files, EXIF dates and dog mugshots.
 */
public class ImageService {
    private static final String TAG = ImageService.class.getSimpleName();

    private static final int THUMBNAIL_SIZE = 256;
    private static final int MUGSHOT_SIZE = 400;

    public static File createImageFile(Context context) throws IOException {
        return createFile(context, Environment.DIRECTORY_PICTURES, "JPEG_", ".jpg");
    }

    public static File createVideoFile(Context context) throws IOException {
        return createFile(context, Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
    }

    private static File createFile(Context context, String type, String prefix, String suffix) throws IOException {
        File dir = context.getExternalFilesDir(type);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds a unique part, so two captures in the same second do not collide.
        return File.createTempFile(prefix + stamp + "_", suffix, dir);
    }

    /**
     * Null when the photo cannot be decoded or the thumbnail cannot be written.
     */
    public static File createPhotoThumbnailFile(Context context, String path, UUID guid) {
        Bitmap bitmap = decodeScaled(path, THUMBNAIL_SIZE);
        if (bitmap != null) {
            // Keeps the aspect ratio, with the longer side at THUMBNAIL_SIZE at most.
            float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return saveThumbnail(context, bitmap, guid);
    }

    /**
     * Null when no frame can be read from the video.
     */
    public static File createVideoThumbnailFile(Context context, String path, UUID guid) {
        return saveThumbnail(context, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND), guid);
    }

    private static File saveThumbnail(Context context, Bitmap bitmap, UUID guid) {
        if (bitmap == null) return null;
        File dir = new File(context.getFilesDir(), "thumbnails");
        dir.mkdirs();
        File file = new File(dir, guid + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Could not write thumbnail " + file, e);
            return null;
        }
    }

    /**
     * The EXIF DateTime (24-hour, local time), or null when absent or unreadable.
     */
    public static Date getExifDate(File file) {
        try {
            String dateTime = new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME);
            return dateTime == null ? null : new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (Exception e) {
            Log.e(TAG, "Could not read EXIF date of " + file, e);
            return null;
        }
    }

    /**
     * The file path of a file URI, or the media DATA column of a content URI (null if it has none).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        }
        return null;
    }

    /**
     * The photo cropped to its centre square, MUGSHOT_SIZE pixels a side; null if undecodable.
     */
    public static Bitmap createMugshotBitmap(String path) {
        Bitmap bitmap = decodeScaled(path, MUGSHOT_SIZE);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, MUGSHOT_SIZE, MUGSHOT_SIZE);
    }

    /**
     * Decodes with the largest power-of-two subsampling that keeps both sides at least size.
     */
    private static Bitmap decodeScaled(String path, int size) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Deletes the thumbnail, and the photo itself when the app's camera capture made it; a photo
     * picked from the library stays in the user's library.
     */
    public static void deleteLocalResourcesForPhoto(Photo photo) {
        delete(photo.localThumbnailPath);
        if (photo.imageSource == Photo.ImageSource.CAMERA) delete(photo.photoPath);
    }

    /**
     * Deletes the thumbnail and any transcoded copy, and the recording when the app made it.
     */
    public static void deleteLocalResourcesForVideo(Video video) {
        delete(video.localThumbnailPath);
        delete(video.transcodedLocalPath);
        if (video.videoSource == Video.VideoSource.CAMERA) delete(video.originalLocalPath);
    }

    private static void delete(String path) {
        if (path != null && new File(path).delete()) {
            Log.d(TAG, "Deleted " + path);
        }
    }
}
