/*
 * Drives one launch under Robolectric: starts the splash activity through Screens, follows its
 * start of MainActivity, and pumps the main looper until the first station list has rows. The
 * decor view is then drawn into an ARGB_8888 bitmap sized from its laid-out width and height and
 * written as PNG, a lossless format that ignores the quality of 100.
 */
package com.cyvara.japan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn test -Dtest=AppStart. Launches the launcher activity against the stub servers,
 * follows it to home, prints the screen's texts and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Screens.startSplash();
        System.out.println("splash: " + Screens.shownTexts(splash.getWindow().getDecorView()));
        MainActivity main = Screens.follow(splash, MainActivity.class).get();
        Screens.pumpUntil(() -> Screens.firstList(main) != null && Screens.firstList(main).getChildCount() > 0);
        // A further second of pumped time, so work posted after the first rows appear runs before
        // the texts and the bitmap are taken.
        Screens.pumpFor(1000);
        View decor = main.getWindow().getDecorView();
        System.out.println("home: " + Screens.shownTexts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }
}
