/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric
 * doesn't have: the images it knows by id, each a file on the device. It scans files the camera
 * is asked to write, lists images, answers their columns (the file path in _data), and takes new
 * ones as a gallery does.
 */
package apphost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private final List<File> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private Uri add(File file) {
        int index = images.indexOf(file);
        if (index < 0) {
            images.add(file);
            index = images.size() - 1;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index + 1);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            String path = arg != null ? arg : ((Uri) extras.getParcelable(Intent.EXTRA_STREAM)).getPath();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
        }
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(new File(values.getAsString(MediaStore.Images.Media.DATA)));
    }

    /**
     * Selection, its arguments and sort order are ignored, unlike the real media store, which
     * applies them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < images.size(); i++) {
            Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && !uri.equals(item)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                File file = images.get(i);
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID:
                        row[c] = i + 1;
                        break;
                    case MediaStore.Images.Media.DATA:
                        row[c] = file.getPath();
                        break;
                    case MediaStore.Images.Media.DISPLAY_NAME:
                    case MediaStore.Images.Media.TITLE:
                        row[c] = file.getName();
                        break;
                    case MediaStore.Images.Media.SIZE:
                        row[c] = file.length();
                        break;
                    default:
                        row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Every URI gets image/jpeg here, the collection URI too, where the real media store gives a
     * directory type.
     */
    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Update and delete below change nothing and return 0, where the real media store changes the
     * matching rows and returns their count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
