package com.bridevo.base.me;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * What the own-profile tests share: the Me tab, a picture on the device and whether a view shows
 * one.
 */
final class MeMedia {

    private MeMedia() {
    }

    /** A new main screen showing the Me tab. */
    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.click(main.findViewById(R.id.tab_me));
        return main;
    }

    /** Taps the Me tab's row and returns the Intent of the screen it starts. */
    static Intent tap(MainActivity main, int row) {
        shadowOf(main).clearNextStartedActivities();
        Screens.click(main.findViewById(row));
        return Screens.nextStarted(main, 2000);
    }

    /** A picture file of 80 x 60 pixels, as the picker would return it. */
    static File picture() throws IOException {
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Whether the view shows a picture of this size (the app's placeholders are 64 or 96 pixels square). */
    static boolean shows(ImageView view, int width, int height) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() == width && bitmap.getHeight() == height;
    }
}
