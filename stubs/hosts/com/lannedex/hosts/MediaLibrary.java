/*
 * Serves a list of audio rows under the MediaStore authority for Robolectric tests. addSong writes
 * a short file and registers its length with ShadowMediaPlayer so that it plays for that duration.
 */
package com.lannedex.hosts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/hosts) for the phone's media library: the audio rows of MediaStore (title, file,
 * artist, length in ms) served for its authority, each song a small file the shadowed MediaPlayer
 * plays for its length.
 */
public class MediaLibrary extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION};

    private final List<Object[]> songs = new ArrayList<>();

    public static MediaLibrary install() {
        return Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    /** Writes the song's file and lists it; returns the file. */
    public File addSong(String title, String artist, int duration) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        songs.add(new Object[]{title, file.getPath(), artist, duration});
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, its arguments and sort order are ignored here, so every added song comes back in
     * the order it was added, unlike the real MediaStore provider, which filters and sorts.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] song : songs) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                for (int j = 0; j < COLUMNS.length; j++) {
                    if (COLUMNS[j].equals(columns[i])) row[i] = song[j];
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
