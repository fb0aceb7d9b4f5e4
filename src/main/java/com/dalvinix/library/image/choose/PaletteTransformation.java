package com.dalvinix.library.image.choose;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is a Picasso transformation that computes a Palette for each bitmap and leaves the pixels
 * untouched. Palettes are looked up later by the bitmap instance.
 */
public final class PaletteTransformation implements Transformation {

    /**
     * Weak keys let an entry go once its bitmap is no longer referenced elsewhere. The map is
     * static and shared by every load.
     */
    private static final Map<Bitmap, Palette> CACHE =
            Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());
    private static final PaletteTransformation INSTANCE = new PaletteTransformation();

    private PaletteTransformation() {
        // No instances.
    }

    /**
     * Obtain the {@link android.support.v7.graphics.Palette} generated for a particular {@link android.graphics.Bitmap}.
     *
     * @param bitmap the bitmap the Palette was generated from
     * @return {@link android.support.v7.graphics.Palette} if found, <tt>null</tt> otherwise.
     */
    public static Palette getPalette(Bitmap bitmap) {
        return CACHE.get(bitmap);
    }

    public static PaletteTransformation instance() {
        return INSTANCE;
    }

    @Override
    public String key() {
        return "";
    }

    @Override
    public final Bitmap transform(Bitmap source) {
        // The same instance is returned, so it stays the map key and getPalette on the displayed
        // bitmap finds this entry.
        Palette palette = Palette.generate(source);
        CACHE.put(source, palette);
        return source;
    }

    public static abstract class PaletteCallback implements Callback {

        private WeakReference<ImageView> mImageView;

        /**
         * Called after the {@link com.squareup.picasso.Picasso} image was loaded into the {@link ImageView}.
         * <p/>
         * This is only called if the {@link ImageView} is not null.
         * <p/>
         * The {@link android.support.v7.graphics.Palette} instances are linked to their source
         * Bitmap using a {@link java.util.WeakHashMap}.
         *
         * @param palette the Palette of the loaded image.
         */
        protected abstract void onSuccess(Palette palette);

        /**
         * Constructor for a new instance of this class
         *
         * @param imageView the {@link ImageView} where the image shall be loaded.
         */
        public PaletteCallback(@NonNull ImageView imageView) {
            // A weak reference keeps a late load callback from holding the view alive.
            mImageView = new WeakReference<ImageView>(imageView);
        }

        private ImageView getImageView() {
            return mImageView.get();
        }

        @Override
        public final void onSuccess() {
            // The cast requires the view's drawable to be a BitmapDrawable. The palette is null if
            // this bitmap never went through transform.
            if (getImageView() != null)
                onSuccess(PaletteTransformation.getPalette(((BitmapDrawable) getImageView().getDrawable()).getBitmap()));
        }

    }

    public static abstract class PaletteTarget {

        /**
         * Called after the {@link com.squareup.picasso.Picasso} bitmap was loaded.
         *
         * @param bitmap  the loaded bitmap.
         * @param from    the source the bitmap was loaded from.
         * @param palette the Palette of the bitmap, or null if none was generated.
         */
        protected abstract void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from, Palette palette);

        /**
         * The palette is null when the bitmap was not passed through transform or its entry was
         * already dropped.
         */
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onBitmapLoaded(bitmap, from, PaletteTransformation.getPalette(bitmap));
        }

    }

}
