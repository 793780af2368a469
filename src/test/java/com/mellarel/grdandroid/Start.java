package com.mellarel.grdandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;

import formsservice.FormsServer;

/**
 * Starts the program the way a device would, with Robolectric as the host: starts the forms web
 * service stand-in with its demo data and points the app at it, gives the emulated device free
 * storage, lets Robolectric create MyApplication and launch LoginActivity, prints the
 * texts of the visible views and saves a picture of the window to target/start.png. Run it with
 * the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    /**
     * Robolectric has already created MyApplication before this method runs. The api.prefix
     * property is therefore set before LoginActivity is built.
     */
    @Test
    public void start() throws Exception {
        FormsServer server = new FormsServer().start();
        server.seedDemo();
        System.setProperty("api.prefix", server.getApiPrefix());
        System.out.println("Web service stand-in at " + server.getApiPrefix() + " (demo@forms.example / demo1234)");
        // Arguments are total, free and available blocks. That is 1 << 20 = 1,048,576 blocks with
        // 1 << 19 = 524,288 of them free and available, half the volume.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        print(window);
        // The size comes from the window laid out by setup() under the 360dp × 640dp qualifiers.
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream fails if target/ does
        // not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Skips GONE and INVISIBLE views together with their whole subtrees. An empty TextView prints
     * its hint in brackets, and a missing hint prints "[null]".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
