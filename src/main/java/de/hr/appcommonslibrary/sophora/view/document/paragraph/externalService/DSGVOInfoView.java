/*
 * Asks the user to allow content from an external service before it is shown. The constructor
 * binds a headline and a description that name the teaser's content type label; the word
 * Datenschutzbestimmungen in the description becomes a link that opens impressumWebUrl in a
 * browser. The confirm button opens a dialog with two choices. One reports a one-time
 * confirmation. The other first stores the teaser's content type string in DSGVOUserSettings and
 * then reports a lasting confirmation. Both reports go to the listener set through
 * setDsgvoConfirmListener; with no listener set, the report is dropped, though a stored
 * confirmation stays stored.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.persistence.DSGVOUserSettings;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

/**
 * Displays information to the user about DSGVO stuff...
 */
public class DSGVOInfoView extends LayoutRessourceView {

    /**
     * Listener for the user's confirmation of an external service
     */
    public interface DSGVOConfirmListener {
        /**
         * onlyThisTime is true for the one-time choice and false after the confirmation has been
         * stored.
         */
        void userConfirmedExternalService(ExternalServiceTeaser externalServiceTeaser, boolean onlyThisTime);
    }

    private TextView headlineTextView;
    private TextView descriptionTextView;
    private Button confirmButton;
    private DSGVOConfirmListener dsgvoConfirmListener;
    private ExternalServiceTeaser externalServiceTeaser;
    /**
     * Created in init from the view's context, and written only by the lasting choice in the
     * dialog.
     */
    private DSGVOUserSettings dsgvoUserSettings;
    private final String impressumWebUrl;

    /**
     * Constructor
     * @param context Context
     * @param externalServiceTeaser Teaser to display
     * @param impressumWebUrl Url of the imprint
     */
    public DSGVOInfoView(final Context context, final ExternalServiceTeaser externalServiceTeaser, final String impressumWebUrl) {
        super(context);
        this.externalServiceTeaser = externalServiceTeaser;
        this.impressumWebUrl = impressumWebUrl;
        // init must run before bindData, which writes into the views that initLayout looks up.
        // bindData reads the constructor argument, so the teaser must not be null.
        this.init();
        this.bindData(externalServiceTeaser);
    }

    private void init() {
        this.dsgvoUserSettings = new DSGVOUserSettings(this.getContext());
        this.initLayout();
        this.initDescriptionTextView();
        this.initConfirmButton();
    }

    private void initLayout() {
        this.headlineTextView = (TextView) findViewById(R.id.headlineTextView);
        this.descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        this.confirmButton = (Button)findViewById(R.id.confirmButton);
    }

    private void initDescriptionTextView() {
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan set in
        // bindDescription.
        this.descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initConfirmButton() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DSGVOInfoView.this.confirmButtonClicked();
            }
        });
    }

    private void bindData(final ExternalServiceTeaser externalServiceTeaser) {
        // The headline and description both use getContentTypeLabel, while a lasting confirmation
        // stores getContentTypeString.
        this.bindHeadline(externalServiceTeaser.getContentTypeLabel());
        this.bindDescription(externalServiceTeaser.getContentTypeLabel());
    }

    private void bindHeadline(final String externalServiceLabel) {
        this.headlineTextView.setText("Externen Inhalt von \"" + externalServiceLabel + "\" anzeigen?");
    }

    private void bindDescription(final String externalServiceLabel) {
        String descriptionText = this.createDescriptionText(externalServiceLabel);
        SpannableString descriptionSpannableString = new SpannableString(descriptionText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserUtil.openInBrowser(DSGVOInfoView.this.getContext(), DSGVOInfoView.this.impressumWebUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link styling from the base span but turns off the underline.
                ds.setUnderlineText(false);
            }
        };
        // The word is found in the finished text rather than at a fixed offset, because the label
        // before it varies in length. indexOf takes the first occurrence.
        final int startIndex = descriptionText.indexOf("Datenschutzbestimmungen");
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the span joins it and text
        // at the end does not. The end index lies one past the word's last character.
        descriptionSpannableString.setSpan(clickableSpan, startIndex, startIndex + "Datenschutzbestimmungen".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.descriptionTextView.setText(descriptionSpannableString);
    }

    private String createDescriptionText(final String externalServiceLabel) {
        return "An dieser Stelle befindet sich ein von unserer Redaktion empfohlener Inhalt von \"" + externalServiceLabel +
                "\". Beim Laden des Inhalts werden Daten an den Anbieter und ggf. weitere Dritte übertragen. Nähere Informationen " +
                "erhalten Sie in unseren Datenschutzbestimmungen.\n\nSie können jederzeit in den Einstellungen die externen Dienste konfigurieren.";
    }

    private void confirmButtonClicked() {
        // A new dialog is built on each tap. Dismissing it without pressing a button calls neither
        // handler, so no confirmation is stored or reported.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext(), R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle("Immer vertrauen?")
                .setMessage("Wollen Sie dem Dienst \"" + this.externalServiceTeaser.getContentTypeLabel() + "\" immer vertrauen?")
                .setNegativeButton("Nur diesmal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button is the one-time choice: nothing is stored and true
                        // is reported.
                        DSGVOInfoView.this.fireUserConfirmedExternalService(true);
                    }
                })
                .setPositiveButton("Immer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation is stored before the listener is notified, so the
                        // setting is already saved when the listener runs.
                        DSGVOInfoView.this.dsgvoUserSettings.addExternalServiceUserConfirmation(DSGVOInfoView.this.externalServiceTeaser.getContentTypeString());
                        DSGVOInfoView.this.fireUserConfirmedExternalService(false);
                    }
                });
        alertDialogBuilder.create().show();
    }

    private void fireUserConfirmedExternalService(final boolean onlyThisTime) {
        // Without a listener, the confirmation is not reported anywhere.
        if (this.dsgvoConfirmListener != null) {
            this.dsgvoConfirmListener.userConfirmedExternalService(this.externalServiceTeaser, onlyThisTime);
        }
    }

    /**
     * Sets listener
     * @param dsgvoConfirmListener DSGVOConfirmListener
     */
    public void setDsgvoConfirmListener(final DSGVOConfirmListener dsgvoConfirmListener) {
        // Replaces any earlier listener; passing null stops further reports.
        this.dsgvoConfirmListener = dsgvoConfirmListener;
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_dsgvo_info;
    }
}
