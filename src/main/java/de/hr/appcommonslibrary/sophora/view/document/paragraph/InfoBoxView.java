/*
 * Shows a paragraph as an info box with an optional title and an HTML-rendered body. The body text
 * view is exposed so callers can attach link handling.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.document.Paragraph;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.html.HtmlUtil;

public class InfoBoxView extends LayoutRessourceView {

    private TextView infoTextView;
    private TextView titleTextView;

    private Paragraph paragraph;

    public InfoBoxView(Context context, Paragraph paragraph) {
        super(context);

        this.paragraph = paragraph;

        initLayout();
        bindData();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_info_box;
    }

    private void initLayout() {
        infoTextView = findViewById(R.id.infoTextView);
        titleTextView = findViewById(R.id.titleTextView);
    }

    private void bindData() {
        // A null or empty title hides the title view instead of leaving a blank line.
        if (paragraph.getTitle() != null && !paragraph.getTitle().isEmpty()) {
            titleTextView.setText(paragraph.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        // The body is always set. It passes through HtmlUtil, so markup in the paragraph text
        // renders as styled text.
        infoTextView.setText(HtmlUtil.fromHtml(paragraph.getText()));
    }

    public TextView getInfoTextView() {
        return infoTextView;
    }
}
