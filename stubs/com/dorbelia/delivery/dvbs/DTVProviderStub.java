/*
 * Stand-in for two providers of the box: the DTV service's channel table (authority of
 * DTVCPDef.CONTENT_SERVICE_CHANNEL, path "channel") and the search app's satellite and transponder
 * tables (authority of SatTpResolver, paths "sat_search_result" and "tp_search_result"). One
 * in-memory SQLite database holds all three. Register it under both authorities, e.g. in
 * Robolectric with a ProviderInfo whose authority is the two joined by ';':
 *   Robolectric.buildContentProvider(DTVProviderStub.class).create(info)
 */
package com.dorbelia.delivery.dvbs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class DTVProviderStub extends ContentProvider
{
    private static final List<String> TABLES = Arrays.asList("channel", "sat_search_result", "tp_search_result");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate()
    {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channel (channel_id INTEGER PRIMARY KEY, service_id INTEGER, network_id INTEGER,"
                        + " transport_id INTEGER, service_name TEXT, service_type INTEGER, frequency INTEGER, favor INTEGER,"
                        + " locking INTEGER, hidden INTEGER, resolution INTEGER, ca_mode INTEGER, nvideo INTEGER, naudio INTEGER,"
                        + " nsubtitle INTEGER, nttx INTEGER, video_pid INTEGER, audio_pid INTEGER, pcr_pid INTEGER, \"desc\" TEXT)");
                db.execSQL("CREATE TABLE sat_search_result (id INTEGER PRIMARY KEY, name TEXT, longitude INTEGER,"
                        + " lnb_frequency INTEGER, lnb_power TEXT, lnb_22khz TEXT, diseqc_mode INTEGER, diseqc_value TEXT)");
                db.execSQL("CREATE TABLE tp_search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, sat_id INTEGER, id INTEGER,"
                        + " frequency INTEGER, symbol_rate INTEGER, polarity TEXT, transmission TEXT, modulation TEXT,"
                        + " fec TEXT, pilot TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a URI names; unknown paths are refused. */
    private static String table(Uri uri)
    {
        String t = uri.getLastPathSegment();
        if (!TABLES.contains(t))
            throw new IllegalArgumentException("Unknown URI " + uri);
        return t;
    }

    /** Column names are quoted, since the channel table has a column named desc. */
    private static String quote(String column)
    {
        return "\"" + column + "\"";
    }

    private static ContentValues quote(ContentValues values)
    {
        ContentValues quoted = new ContentValues();
        for (String key : values.keySet())
            quoted.putObject(quote(key), values.get(key));
        return quoted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String[] columns = null;
        if (projection != null)
        {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++)
                columns[i] = quote(projection[i]);
        }
        return mHelper.getReadableDatabase().query(table(uri), columns, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long row = mHelper.getWritableDatabase().insertOrThrow(table(uri), null, quote(values));
        return ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return mHelper.getWritableDatabase().update(table(uri), quote(values), selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
