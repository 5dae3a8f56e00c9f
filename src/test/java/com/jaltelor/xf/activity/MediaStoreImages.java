/*
 * In-memory content provider registered under the media authority, so code that queries MediaStore
 * images sees rows added by tests. addPng writes a real PNG file and inserts its path and
 * date_added through the content resolver, which stores the values in rows. query returns every
 * row, ordered by the sort order's first word as a long column, reversed when the second word is
 * DESC, with only the projected columns. install must run before the code under test queries the
 * provider.
 */
package com.jaltelor.xf.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/** Test fixture for the media provider (none runs here): inserted rows, queried columns in "column [DESC]" order. */
public class MediaStoreImages extends ContentProvider {
    /**
     * Rows in insertion order; a row's position plus one is the id returned by insert.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /**
     * Registering under MediaStore.AUTHORITY makes resolver calls on MediaStore URIs reach this
     * class.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
    }

    /** Writes a real w x h PNG to file and inserts it as an image added at dateAdded (seconds). */
    public static String addPng(File file, int w, int h, long dateAdded) throws IOException {
        // Creates the folder first so ImageIO can write the file.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the list size after the add, so the first row gets 1 and the third gets 3.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Sorting a copy leaves rows in insertion order for later queries.
        List<ContentValues> sorted = new ArrayList<>(rows);
        if (sortOrder != null) {
            // "date_added DESC" splits into the column date_added and DESC, which selects the
            // reversed comparator; a single word sorts ascending.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> byColumn = Comparator.comparing(v -> v.getAsLong(order[0]));
            sorted.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        // Each output row holds the projected columns in projection order; a column a row never
        // had comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues v : sorted) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = v.get(projection[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }

    /**
     * Update, like delete, is not supported and throws.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
