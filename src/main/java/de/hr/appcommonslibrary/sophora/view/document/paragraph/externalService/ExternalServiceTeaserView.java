package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

/**
 * ViewElement that renders an external service teaser - its just a teaser that will open up to a view where
 * the content of an external service is displayed.
 */
public class ExternalServiceTeaserView extends LayoutRessourceView {

    private TextView titleTextView;
    private View contentContainer;
    private ExternalServiceTeaser externalServiceTeaser;

    /**
     * Constructor
     * @param context Context
     * @param externalServiceTeaser ExternalServiceTeaser for display as teaser with a title
     */
    public ExternalServiceTeaserView(final Context context, final ExternalServiceTeaser externalServiceTeaser) {
        super(context);
        this.externalServiceTeaser = externalServiceTeaser;
        this.initLayout();
        // initLayout must come first, because bindData writes to titleTextView.
        this.bindData();
    }

    private void initLayout() {
        this.contentContainer = findViewById(R.id.container);
        this.titleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    private void bindData() {
        // A null or empty title falls back to "Weitere Inhalte". Either way the text is wrapped in
        // <u> and parsed as HTML, so markup inside the title is interpreted.
        if (this.externalServiceTeaser.getTitle() == null || this.externalServiceTeaser.getTitle().isEmpty()) {
            this.titleTextView.setText(Html.fromHtml("<u>" + "Weitere Inhalte" + "</u>"));
        }
        else {
            this.titleTextView.setText(Html.fromHtml("<u>" + this.externalServiceTeaser.getTitle() + "</u>"));
        }
    }

    /**
     * Clicks are routed to the inner container, so the listener fires only for taps inside it. The
     * view's own click handler is never set.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.contentContainer.setOnClickListener(listener);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_external_service_teaser;
    }
}
