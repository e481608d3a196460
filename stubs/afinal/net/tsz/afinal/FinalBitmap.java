/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves: shows the loading
 * image, fetches and decodes the picture off the main thread, then shows it, or the fail image.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "FinalBitmap");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private int loadingImage;
    private int loadfailImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * The context goes unused and every call builds a new instance, unlike afinal's create, which
     * hands back one shared FinalBitmap.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void configLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configLoadfailImage(int resId) {
        loadfailImage = resId;
    }

    public void configBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void display(final ImageView imageView, final String uri) {
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        imageView.setTag(uri);
        // Each display downloads and decodes the picture again, because this stub keeps no memory
        // or disk cache, unlike afinal's FinalBitmap.
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(uri).openStream()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = bitmapConfig;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (!uri.equals(imageView.getTag())) {
                    return;
                }
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else if (loadfailImage != 0) {
                    imageView.setImageResource(loadfailImage);
                }
            });
        });
    }
}
