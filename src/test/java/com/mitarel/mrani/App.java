package com.mitarel.mrani;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import media.MediaProvider;

/** Starts the app as Android's launcher does: MainActivity, then the intent it starts, for the tests and Launch. */
class App {
    static MainActivity launcher;

    static Main start() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Main.class, next).setup().get();
    }

    /** Statics outlive a test in Robolectric's sandbox: set them back as a new process has them. */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {PlayerOne.class, PlayerTwo.class}) {
            set(c, "current", null);
            set(c, "songsShown", false);
        }
        set(MainActivity.class, "sTheme", null);
        Main.trialstart = false;
        Main.trialdone = false;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Drags a view's touch from one x to another, as a finger does. */
    static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Music/a.wav b.wav c.wav (1, 2 and 3 s), Music/Live/d.wav, Other/e.wav, a text file; scanned into the media stand-in. */
    static File music(File root) throws Exception {
        wav(new File(root, "Music/a.wav"), 1);
        wav(new File(root, "Music/b.wav"), 2);
        wav(new File(root, "Music/c.wav"), 3);
        wav(new File(root, "Music/Live/d.wav"), 1);
        wav(new File(root, "Other/e.wav"), 1);
        try (FileOutputStream out = new FileOutputStream(new File(root, "Music/notes.txt"))) {
            out.write("not audio".getBytes());
        }
        MediaProvider.scan(root);
        return root;
    }

    private static void wav(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] silence = new byte[8000 * seconds];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, file);
    }
}
