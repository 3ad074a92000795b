package org.fenrator.calculadora_taras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the network into views.
 */
public class ImageUtil {

    /**
     * Shows the placeholder, when there is one, then reads the image off the main thread and sets
     * it on the main thread. A failed load leaves the view as it was.
     */
    public static void displayImage(final ImageView view, final String url, Drawable placeholder, Context context) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        // Views may only be touched on the main thread, so the bitmap is handed back through this
        // handler.
        final Handler principal = new Handler(context.getMainLooper());
        // Each call starts its own thread.
        new Thread(() -> {
            try (InputStream is = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                // decodeStream gives null for data it cannot decode; the view then keeps what it
                // shows.
                if (bitmap != null) {
                    principal.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (IOException e) {
                // Network failures are only logged.
                Log.w("ImageUtil", "No se pudo cargar " + url, e);
            }
        }).start();
    }

}
