/*
 * Renders a quote paragraph: the constructor stores the paragraph, then fills the quote view with
 * its text wrapped in double quotes and, if the paragraph has one, the author view with the cite
 * author.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.content.Context;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.document.Paragraph;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

public class QuoteBoxView extends LayoutRessourceView {

    private Paragraph paragraph;

    public QuoteBoxView(final Context context, final Paragraph paragraph) {
        super(context);
        this.paragraph = paragraph;
        this.init();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_quote_box;
    }

    private void init() {
        ((TextView) findViewById(R.id.quote)).setText("\"" + this.paragraph.getText() + "\"");
        // With a null author the author view keeps the text the layout gives it; an empty author
        // string is still set.
        if (this.paragraph.getCiteAuthor() != null) {
            ((TextView) findViewById(R.id.author)).setText(this.paragraph.getCiteAuthor());
        }
    }

}
