package com.ixmevio.tihui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the app from its launcher on the home page, against the backend replacement. Prints the texts of the
 * first screen and writes its screenshot to target/start-screen.png (the README's start command runs this class).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void opensOnTheHomePage() throws Exception {
        // The native graphics runtime must load on this thread, before the app's image threads decode.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Activity main = launch();
        GridView grid = main.findViewById(R.id.gv_home_page);
        GridView venues = main.findViewById(R.id.nslv_suzhou_index_list);
        waitFor("the venue grid", () -> venues.getAdapter() != null && venues.getAdapter().getCount() > 0);

        String shown = texts(main);
        System.out.println("---- first screen ----\n" + shown + "----------------------");
        File png = screenshot(main, new File("target/start-screen.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());

        assertEquals(12, grid.getAdapter().getCount());
        assertTrue(shown, shown.contains("体育场馆"));
        String firstVenue = server.store().table("stadiums").get(0).get("name").getAsString();
        assertTrue(shown, shown.contains(firstVenue));
    }

    static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
