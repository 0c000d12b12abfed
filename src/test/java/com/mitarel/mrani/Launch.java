package com.mitarel.mrani;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import media.MediaProvider;

/**
 * The start: mvn -q test -Dtest=Launch -Dmusic=DIR. Robolectric is Android's host; the media stand-in is
 * filled from DIR, then the app starts as Android's launcher starts it. Prints what Main shows and saves
 * a picture of the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        MediaProvider.scan(new File(System.getProperty("music", ".")));
        Main main = App.start();
        ActionBar bar = main.getActionBar();
        System.out.println(main.getTitle() + " [" + bar.getTabAt(0).getText() + " | " + bar.getTabAt(1).getText() + "]");
        ListView list = (ListView) main.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + "\n    "
                    + ((TextView) row.findViewById(R.id.description)).getText());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
