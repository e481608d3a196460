/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), which no registry serves: the default
 * images and bitmap config the screens set, and display, which loads through the afinal
 * stand-in's FinalBitmap.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class BitmapUtils {
    private final FinalBitmap loader;

    public BitmapUtils(Context context) {
        loader = FinalBitmap.create(context);
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loader.configLoadingImage(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loader.configLoadfailImage(resId);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        loader.configBitmapConfig(config);
        return this;
    }

    /**
     * Accepts only an ImageView here, unlike xUtils, whose display takes any View, and hands
     * loading to FinalBitmap.
     */
    public void display(ImageView container, String uri) {
        loader.display(container, uri);
    }
}
