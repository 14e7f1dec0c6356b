/*
 * Starts Glide loads of a URL into an ImageView. The two overloads without a callback differ only
 * in whether a cross-fade transition is added. The callback overload always cross-fades and
 * reports each failure or finished load to the given ImageLoadCallback. Every request is tied to
 * the given context through Glide.with.
 */
package de.hr.appcommonslibrary.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images from URLs into ImageViews (through Glide).
 */
public class ImageLoader {

    /**
     * Defaults crossFade to true, so callers of this overload always get the fade-in.
     */
    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, true);
    }

    /**
     * @param crossFade whether the image fades in; lists pass false so that recycled rows show at once
     */
    public static void load(Context context, String url, ImageView imageView, boolean crossFade) {
        // The request is built first and the transition is added only when asked for; without it
        // Glide shows the image with no fade.
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (crossFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        // Calling into starts the load; Glide also replaces any earlier request on the same
        // ImageView, so a recycled row never shows an older URL's image.
        request.into(imageView);
    }

    /**
     * Unlike the crossFade overload, this one always fades in.
     */
    public static void load(Context context, String url, ImageView imageView, final ImageLoadCallback callback) {
        Glide.with(context).load(url).transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        callback.onError();
                        // Returning false lets Glide go on and update the target as usual after
                        // the callback has run, so the callback adds to the normal error handling
                        // and does not replace it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess();
                        // Returning false leaves setting the drawable to Glide, so onSuccess may
                        // run just before the image is actually shown.
                        return false;
                    }
                }).into(imageView);
    }
}
