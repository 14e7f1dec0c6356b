/*
 * Renders a document's footer: a source line, a publication date line, and a program logo with its
 * date. Each part is shown or hidden based on the DocumentBase passed in. The constructor looks up
 * the views and binds the data once; nothing rebinds later. Binding happens in two halves, publish
 * info and then program reference. Each half sets its container's visibility from what its
 * children ended up showing.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.document.DocumentBase;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;
import de.hr.appcommonslibrary.util.StringUtil;
import de.hr.appcommonslibrary.view.ConfigurableFontSizeTextView;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

import java.text.SimpleDateFormat;

public class AppendixView extends LayoutRessourceView {

    private ConfigurableFontSizeTextView headlineTextView;
    private ImageView programRefLogoImageView;
    private ConfigurableFontSizeTextView programRefDateTextView;
    private ConfigurableFontSizeTextView sourceTextView;
    private ConfigurableFontSizeTextView publishedDateTextView;
    private View programRefContainer;
    private View infoLinesContainer;

    private DocumentBase documentBase;
    /**
     * Produces day.month.year, then the literal " um ", a 24-hour hours:minutes time and the
     * literal " Uhr". The quoted parts are SimpleDateFormat literals, and the default locale is
     * used.
     */
    private SimpleDateFormat publicationDateFormat = new SimpleDateFormat("dd.MM.yyyy' um 'HH:mm' Uhr'");

    public AppendixView(Context context, DocumentBase documentBase) {
        super(context);
        this.documentBase = documentBase;

        // bindData writes into the views that initLayout looks up, so this order is required.
        initLayout();
        bindData();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_appendix;
    }

    private void initLayout() {
        programRefContainer = findViewById(R.id.programRefContainer);
        programRefLogoImageView = findViewById(R.id.imageView);
        programRefDateTextView = findViewById(R.id.dateTextView);

        headlineTextView = findViewById(R.id.headlineTextView);
        infoLinesContainer = findViewById(R.id.infoLinesContainer);
        publishedDateTextView = findViewById(R.id.publishedDateTextView);
        sourceTextView = findViewById(R.id.sourceTextView);

        programRefDateTextView.adjustConfigurableFontSize();
        headlineTextView.adjustConfigurableFontSize();
        publishedDateTextView.adjustConfigurableFontSize();
        sourceTextView.adjustConfigurableFontSize();
    }

    private void bindData() {
        bindPublishInfos();
        bindProgramRef();
    }

    private void bindPublishInfos() {
        bindSources();
        bindPublishedDate();

        // This runs after both bind calls because it reads the visibility they set. The container
        // is GONE only when there are no sources and no publication date line.
        if (sourceTextView.getVisibility() == View.VISIBLE || publishedDateTextView.getVisibility() == View.VISIBLE) {
            infoLinesContainer.setVisibility(View.VISIBLE);
        } else {
            infoLinesContainer.setVisibility(View.GONE);
        }
    }

    private void bindSources() {
        // The text is cleared first so no earlier value survives. getSources() must not be null,
        // since isEmpty is called on it directly.
        sourceTextView.setText("");
        if (!documentBase.getSources().isEmpty()) {
            sourceTextView.setText("Quelle: " + StringUtil.getCommaSeperatedString(documentBase.getSources()));
            sourceTextView.setVisibility(View.VISIBLE);
        } else {
            sourceTextView.setVisibility(View.GONE);
        }
    }

    private void bindPublishedDate() {
        String publicationDateStrRaw = documentBase.getPublicationDate();
        String modificationDateStrRaw = documentBase.getModificationDate();
        publishedDateTextView.setVisibility(View.VISIBLE);

        // The date shows only when both raw strings exist and differ. Equal values or a missing
        // value hide the line. The shown text comes from getPublicationDateAsDate, not from the
        // raw strings compared here.
        if (publicationDateStrRaw != null && modificationDateStrRaw != null && !publicationDateStrRaw.equals(modificationDateStrRaw)) {
            String publicationDateStr = publicationDateFormat.format(documentBase.getPublicationDateAsDate());
            publishedDateTextView.setText("Veröffentlicht am " + publicationDateStr);
        } else {
            publishedDateTextView.setVisibility(View.GONE);
        }
    }

    private void bindProgramRef() {
        // The date is bound only when a logo was found. Without a logo the whole program block is
        // hidden, date included.
        if (bindProgramRefLogo()) {
            bindProgramRefDate();
        } else {
            programRefContainer.setVisibility(View.GONE);
        }
    }

    private boolean bindProgramRefLogo() {
        if (documentBase.getProgramRefName()  != null && !documentBase.getProgramRefName().isEmpty()) {
            // Hyphens become underscores because Android resource names cannot contain hyphens, so
            // "ab-cd" looks up drawable "ab_cd" in the app's package. getIdentifier returns 0 for
            // an unknown name, which becomes a null logo and a false result.
            int resourceId = getResources().getIdentifier(documentBase.getProgramRefName().replace("-", "_"), "drawable", getContext().getApplicationInfo().packageName);
            Drawable logo = resourceId != 0 ? ResourcesCompat.getDrawable(getResources(), resourceId, null) : null;
            if (logo != null) {
                programRefLogoImageView.setImageDrawable(logo);
                return true;
            }
        }
        return false;
    }

    private void bindProgramRefDate() {
        // A null result clears the text rather than keeping an old value. The date view itself
        // stays visible either way.
        String dateText = HSDateFormatter.getFormattedDate(documentBase.getProgramRefDate(), documentBase.isProgramRefTime());
        if (dateText != null) {
            programRefDateTextView.setText(dateText);
        } else {
            programRefDateTextView.setText("");
        }
    }


}
