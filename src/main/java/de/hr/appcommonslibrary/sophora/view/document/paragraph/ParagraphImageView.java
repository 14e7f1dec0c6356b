/*
 * Shows one image teaser as a paragraph: an image whose height is set at setup, and a styled
 * caption. A tap opens ImageGalleryActivity with this single teaser. The image is not fetched in
 * the constructor; it loads only when loadImages from ImageContainer is called.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import java.io.Serializable;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class ParagraphImageView extends LayoutRessourceView implements ImageContainer {

    private ImageView imageView;
    private TextView textView;
    private LinearLayout container;

    private ImageTeaser imageTeaser;
    private WindowUtil windowUtil;


    public ParagraphImageView(Context context, ImageTeaser imageTeaser) {
        super(context);
        this.imageTeaser = imageTeaser;
        init();
        bindData();
    }

    private void init() {
        // The context is cast to Activity, so an Activity context is required. windowUtil must
        // exist before adjustHeight runs.
        windowUtil = new WindowUtil((Activity)getContext());
        initLayout();
        initListener();
        adjustHeight();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_paragraph_image;
    }

    private void initLayout() {
        container = findViewById(R.id.container);
        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
    }

    private void initListener() {
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryActivity();
            }
        });
    }

    private void adjustHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        // The height is written into the existing layout params during construction, so the first
        // layout already uses it.
        layoutParams.height = windowUtil.calculate16to9HeightInPxByWidthMatch();
    }

    private void bindData() {
        // A null caption becomes an empty string, giving a SpannableString with zero-length spans.
        String text = "";
        if (imageTeaser.getCaption() != null) {
            text = imageTeaser.getCaption();
        }

        SpannableString str = new SpannableString(text);
        // Both spans cover the whole caption, from 0 to its length. With EXCLUSIVE_EXCLUSIVE, text
        // inserted at either end would not pick up the style.
        str.setSpan(new TextAppearanceSpan(getContext(), R.style.ParagraphImageViewDescription), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A new Typeface is created from the assets file each time this runs.
        str.setSpan(new CalligraphyTypefaceSpan(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf")),  0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(str, TextView.BufferType.SPANNABLE);
    }

    private void startGalleryActivity() {
        Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
        // The teaser goes into the intent under the key "singleImage" and is cast to Serializable.
        // The cast throws ClassCastException on tap if ImageTeaser does not implement
        // Serializable.
        intent.putExtra("singleImage", (Serializable) imageTeaser);
        getContext().startActivity(intent);
    }

    @Override
    public void loadImages() {
        // Teasers without an image leave the image view empty. Otherwise the medium-size URL is
        // loaded.
        if (imageTeaser.hasImage()) {
            String url = imageTeaser.getMediumImageUrl();
            ImageLoader.load(getContext(), url, imageView);
        }
    }
}
