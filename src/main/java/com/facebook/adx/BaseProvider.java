/*
 * Provides a read-only view of the "notification" table from BaseDb. Because Android creates
 * content providers during app startup, its onCreate also initialises the Base singleton. onCreate
 * builds the authority "<package>.BaseProvider" and registers the list URI and the "/#" item URI,
 * which getType maps to dir and item MIME types. query ignores its arguments; insert returns null,
 * and delete and update throw.
 */
package com.facebook.adx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class BaseProvider extends ContentProvider {

    public static final String TAG = "BaseProvider";
    public static final String NOTIFICATION_PATH = "notification";
    private BaseDb baseDb;
    private String AUTHORITY;
    private Uri uri;


    private final int NOTIFICATION_CODE = 1;
    private final int NOTIFICATION_ID_CODE = 2;
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // Runs during process start before query can be called, so baseDb is set by the time any
        // query arrives.
        Base.getInstance(getContext()).init();
        baseDb = BaseDb.getInstance(getContext());
        AUTHORITY = getContext().getPackageName() + "." + TAG;
        uri = Uri.parse("content://" + AUTHORITY + "/" + NOTIFICATION_PATH);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, NOTIFICATION_PATH, NOTIFICATION_CODE);
        // "#" matches a numeric segment only, so "notification/5" maps to NOTIFICATION_ID_CODE and
        // "notification/abc" does not match.
        uriMatcher.addURI(AUTHORITY, NOTIFICATION_PATH + "/#", NOTIFICATION_ID_CODE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The URI, projection, selection, arguments and sort order are all ignored, so each call
        // returns every row and column of the table; the caller must close the cursor.
        return baseDb.getReadableDatabase().rawQuery("SELECT * FROM notification", null);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case NOTIFICATION_CODE:
                return "vnd.android.cursor.dir/" + getContext().getPackageName();
            case NOTIFICATION_ID_CODE:
                return "vnd.android.cursor.item/" + getContext().getPackageName();
            default:
                // Unknown URIs get null.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported");
    }
}
