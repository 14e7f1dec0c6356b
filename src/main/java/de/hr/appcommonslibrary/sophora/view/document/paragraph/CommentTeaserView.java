/*
 * Shows a fixed, underlined "Ihre Kommentare" title and a hint line, and opens the comment area of
 * the teaser's web page in a Custom Tab when tapped. Only the sharing URL is read from the teaser.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

public class CommentTeaserView extends LayoutRessourceView {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private View contentContainer;

    private TeaserBase teaserBase;

    public CommentTeaserView(Context context, TeaserBase teaserBase) {
        super(context);
        this.teaserBase = teaserBase;

        initLayout();
        initListener();
        bindData();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_comment_teaser;
    }

    private void initLayout() {
        contentContainer = findViewById(R.id.container);
        titleTextView = findViewById(R.id.titleTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
    }

    private void initListener() {
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentAreaOnHsWebsite();
            }
        });
    }

    private void bindData() {
        // Html.fromHtml turns the u tag into an underline span. The text does not depend on the
        // teaser.
        titleTextView.setText(Html.fromHtml("<u>Ihre Kommentare</u>"));
        descriptionTextView.setText("Sie können diesen Beitrag auf unserer Webseite kommentieren");
    }

    private void openCommentAreaOnHsWebsite() {
        // With no sharing URL, a tap does nothing. Otherwise "#commentList" is appended as a URL
        // fragment, so the page opens at that anchor.
        if (teaserBase.getSharingUrl() != null) {
            String commentUrl = teaserBase.getSharingUrl() + "#commentList";

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            // The context is cast to Activity, so this view must be built with an Activity context
            // or the tap throws ClassCastException.
            customTabsIntent.launchUrl((Activity)getContext(), Uri.parse(commentUrl));
        }
    }


}
