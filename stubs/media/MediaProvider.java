/*
 * Stand-in for Android's media provider (authority "media", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
 * and its scanner, which Robolectric lacks in a usable form. Rows live in an in-memory SQLite table and a
 * query runs its projection and selection for real. Sound is a device: Robolectric's ShadowMediaPlayer
 * stands in for it, and scan() tells it each file's real length.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.DATA + " TEXT, "
                + Media.DISPLAY_NAME + " TEXT, " + Media.TITLE + " TEXT, " + Media.ARTIST + " TEXT, "
                + Media.DURATION + " INTEGER, " + Media.IS_MUSIC + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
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

    /** Installs the provider and adds every readable audio file under the folder, as the system's scanner does. */
    public static void scan(File folder) throws Exception {
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        add(provider, folder);
    }

    private static void add(MediaProvider provider, File folder) throws Exception {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(provider, file);
                continue;
            }
            long duration;
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
                duration = (long) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
            } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
                continue;
            }
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put(Media.DATA, file.getAbsolutePath());
            values.put(Media.DISPLAY_NAME, name);
            values.put(Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put(Media.ARTIST, MediaStore.UNKNOWN_STRING);
            values.put(Media.DURATION, duration);
            values.put(Media.IS_MUSIC, 1);
            provider.insert(Media.EXTERNAL_CONTENT_URI, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
    }
}
