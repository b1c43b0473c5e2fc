/*
 * Queries the external MediaStore files table for images with a size above zero, newest first.
 * Rows with a GIF, JPEG or PNG MIME type become selector items. A single lazily created instance
 * keeps the loaded list, which each loadMedia call refills on a new thread and then hands to the
 * listener. The instance lock guards the list while it is rebuilt, so getMediaItems blocks until a
 * running load has finished.
 */
package com.tencent.qqpinyin.home.media_selector.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.home.media_selector.bean.GifSelectorItem;
import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;
import com.tencent.qqpinyin.home.media_selector.bean.ImageSelectorItem;

import java.util.ArrayList;
import java.util.List;

public class MediaLoader {
    /**
     * Base URI for the query, and for the content URIs built from row ids.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Membership is checked with contains, and rows with any other MIME type are skipped.
     */
    private static final List<String> GIF_MIME_TYPES = new ArrayList<>();
    private static final List<String> IMAGE_MIME_TYPES = new ArrayList<>();

    static {
        GIF_MIME_TYPES.add("image/gif");

        IMAGE_MIME_TYPES.add("image/jpeg");
        IMAGE_MIME_TYPES.add("image/png");

    }

    private Context context;

    private MediaLoader(Context context) {
        this.context = context;
    }

    private static MediaLoader instance = null;

    /**
     * Double-checked creation: only the first context passed in is kept, and the contexts of later
     * calls are ignored.
     */
    public static MediaLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaLoader.class) {
                if (instance == null) {
                    instance = new MediaLoader(context);
                }
            }
        }
        return instance;
    }

    private static String[] buildSelectionArgs(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /**
     * Appends the row id to FILES_URI, so id 42 gives the files URI ending in /42.
     */
    private String buildContentUri(long id) {
        return FILES_URI.buildUpon()
                .appendPath(String.valueOf(id))
                .build()
                .toString();
    }

    public interface OnLoadListener {
        void onLoaded(List<ISelectorItem> list);
    }

    public synchronized ArrayList<ISelectorItem> getMediaItems() {
        return mediaItems;
    }

    public ArrayList<ISelectorItem> getExtraItems() {
        return extraItems;
    }

    private ArrayList<ISelectorItem> mediaItems = new ArrayList<>();
    private ArrayList<ISelectorItem> extraItems = new ArrayList<>();

    private boolean useContentUri;
    /**
     * Column order matters, because the loop reads each column by its index in this array.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            "duration",
            MediaStore.Files.FileColumns.SIZE
    };

    /**
     * A null listener returns at once. Otherwise the query runs on a fresh thread, and this
     * synchronized method returns right away.
     */
    public synchronized void loadMedia(OnLoadListener listener) {
        if (listener == null) {
            return;
        }
        // 子线程加载
        new Thread(new Runnable() {
            public void run() {
                Cursor cursor;
                ContentResolver contentResolver = context.getContentResolver();

                String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " desc";
                // Filters by a media type passed as a bound argument and drops rows with zero
                // size. Sorting by DATE_ADDED desc puts the newest items first.
                String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
                // media type 1: images
                String[] selectionArgs = buildSelectionArgs(1);
                cursor = ContactsMonitor.query(contentResolver, FILES_URI, PROJECTION, selection, selectionArgs, sortOrder);
                // The lists are cleared and refilled under the instance lock, the same lock
                // getMediaItems takes.
                synchronized (MediaLoader.this) {
                mediaItems.clear();
                extraItems.clear();
                // With no rows the lists stay empty and the listener is never called.
                if (cursor == null || cursor.getCount() <= 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                // The outer loop runs only once: it rewinds to the first row, walks every row,
                // then breaks.
                while (true) {
                    cursor.moveToFirst();
                    do {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                        // When useContentUri is set the path is a content URI built from the id;
                        // otherwise it is the value of the DATA column.
                        String dataPath = useContentUri ? buildContentUri(id) : cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                        int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                        int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                        cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));
                        ISelectorItem mediaItem;
                        // GIF items get the path, the MIME type and the row size. JPEG and PNG
                        // items also receive the width through setSelectedIndex and the height
                        // through setOrder.
                        if (GIF_MIME_TYPES.contains(mimeType)) {
                            mediaItem = new GifSelectorItem(dataPath, mimeType);
                            mediaItem.setTimestamp(size);
                            mediaItems.add(mediaItem);
                        } else if (IMAGE_MIME_TYPES.contains(mimeType)) {
                            mediaItem = new ImageSelectorItem(dataPath, mimeType);
                            mediaItem.setTimestamp(size);
                            ((ImageSelectorItem) mediaItem).setSelectedIndex(width);
                            ((ImageSelectorItem) mediaItem).setOrder(height);
                            mediaItems.add(mediaItem);
                        }
                    } while (cursor.moveToNext());

                    break;
                }
                cursor.close();
                // The listener runs on the loader thread while the lock is still held. It receives
                // the live mediaItems list, not a copy.
                listener.onLoaded(mediaItems);
                }
            }
        }).start();
    }
}
