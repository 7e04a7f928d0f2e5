package com.sylerex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for Android's media provider (authority "media"), a host program that Robolectric
 * lacks. It keeps audio rows in SQLite, filled by whoever registers it, derives albums, artists
 * and genres from them, and stores playlists with their members, under MediaStore's own URIs.
 */
public class MediaStoreProvider extends ContentProvider {
    // URI path under content://media/external/audio/, table read, table written, and the column
    // that the path's number selects.
    private static final String[][] PATHS = {
        {"media", "audio", "audio", null},
        {"media/#", "audio", "audio", "_id"},
        {"albums", "albums", null, null},
        {"albums/#", "albums", null, "_id"},
        {"artists", "artists", null, null},
        {"artists/#", "artists", null, "_id"},
        {"genres", "genres", null, null},
        {"genres/#/members", "genre_members", null, "genre_id"},
        {"playlists", "playlists", "playlists", null},
        {"playlists/#", "playlists", "playlists", "_id"},
        {"playlists/#/members", "playlist_members_v", "playlist_members", "playlist_id"},
    };

    private static final String[] SCHEMA = {
        "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT, genre TEXT,"
                + " track INTEGER, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1, album_art TEXT,"
                + " album_id INTEGER, artist_id INTEGER, genre_id INTEGER)",
        "CREATE TABLE album_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE artist_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE genre_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)",
        "CREATE VIEW albums AS SELECT album_id AS _id, album, MIN(artist) AS artist,"
                + " MAX(album_art) AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY album_id",
        "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
        "CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                + " WHERE genre_id IS NOT NULL GROUP BY genre_id",
        "CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio WHERE genre_id IS NOT NULL",
        "CREATE VIEW playlist_members_v AS SELECT m.*, a.title, a.album, a.artist, a.genre, a.track,"
                + " a.duration, a._data, a.is_music, a.album_art, a.album_id, a.artist_id, a.genre_id"
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id",
    };

    private static final Uri[] GROUPS = {
        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
    };

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < PATHS.length; i++) {
            mMatcher.addURI("media", "external/audio/" + PATHS[i][0], i);
        }
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] path = match(uri);
        Cursor c = mHelper.getReadableDatabase().query(path[1], projection, where(path, selection),
                args(path, uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] path = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        values = new ContentValues(values);
        if (path[3] != null) {
            values.put(path[3], Long.parseLong(uri.getPathSegments().get(3)));
        }
        if ("audio".equals(path[2])) {
            values.put("album_id", nameId(db, "album", values.getAsString("album")));
            values.put("artist_id", nameId(db, "artist", values.getAsString("artist")));
            values.put("genre_id", nameId(db, "genre", values.getAsString("genre")));
        }
        long id = db.insertOrThrow(path[2], null, values);
        notifyChange(uri, path);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] path = match(uri);
        int count = mHelper.getWritableDatabase().update(path[2], values, where(path, selection),
                args(path, uri, selectionArgs));
        notifyChange(uri, path);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] path = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.delete(path[2], where(path, selection), args(path, uri, selectionArgs));
        // A deleted playlist takes its members with it.
        db.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
        notifyChange(uri, path);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Android's media provider returns MIME types for its audio URIs, but here every URI gets
        // null.
        return null;
    }

    private String[] match(Uri uri) {
        int code = mMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return PATHS[code];
    }

    private static String where(String[] path, String selection) {
        if (path[3] == null) {
            return selection;
        }
        return path[3] + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(String[] path, Uri uri, String[] selectionArgs) {
        if (path[3] == null) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getPathSegments().get(3);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    // The id that the songs of one album, artist or genre name share; each kind counts its own.
    private static Long nameId(SQLiteDatabase db, String kind, String name) {
        if (name == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insertWithOnConflict(kind + "_names", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + kind + "_names WHERE name = ?",
                new String[] {name});
    }

    private void notifyChange(Uri uri, String[] path) {
        getContext().getContentResolver().notifyChange(uri, null);
        // The album, artist, genre and playlist collections are built from the audio rows.
        if ("audio".equals(path[2])) {
            for (Uri group : GROUPS) {
                getContext().getContentResolver().notifyChange(group, null);
            }
        }
    }
}
