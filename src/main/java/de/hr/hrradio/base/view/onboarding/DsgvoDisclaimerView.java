/*
 * Builds the first onboarding page: a welcome headline, a privacy notice in HTML with a link to
 * the privacy policy, and the selected station's logo on its color. Each part reads the currently
 * selected station from RadioStationManager at construction, so the page shows the station chosen
 * before it is built. init runs initLayout first because the later steps write into the views it
 * looks up.
 */
package de.hr.hrradio.base.view.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

public class DsgvoDisclaimerView extends LayoutRessourceView {

    private TextView headlineTextView;
    private TextView dsgvoDeclarationTextView;

    private ImageView stationLogo;
    private View stationLogoBackground;

    public DsgvoDisclaimerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        initLayout();
        initHeadline();
        initDsgvoDeclaration();
        initStationLogo();
    }

    private void initLayout() {
        headlineTextView = findViewById(R.id.headlineTextView);
        dsgvoDeclarationTextView = findViewById(R.id.dsgvoDeclarationText);
        stationLogo = findViewById(R.id.stationLogo);
        stationLogoBackground = findViewById(R.id.stationLogoBackground);
    }

    private void initHeadline() {
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        headlineTextView.setText("Willkommen bei " + selectedStation.getTitle());
    }

    private void initDsgvoDeclaration() {
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        // Links take the station's link color. Clicks on anchors are routed through
        // TextViewLinkHandler to BrowserUtil, which opens the URL in a browser.
        dsgvoDeclarationTextView.setLinkTextColor(getContext().getResources().getColor(selectedStation.getLinkColor()));
        dsgvoDeclarationTextView.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                BrowserUtil.openInBrowser(DsgvoDisclaimerView.this.getContext(), url);
            }
        });
        // Needs ServiceUrlLoader.URL_CONFIG and its infoDocuments to be set before this view is
        // built; if either is null, building the text throws NullPointerException. A null
        // imprintWeb does not throw; it becomes the text null inside the href.
        dsgvoDeclarationTextView.setText(HtmlUtil.fromHtml("Nachfolgend finden Sie Informationen, " +
                "welche Daten durch den Beispielfunk erhoben, verarbeitet oder gespeichert werden. <br><br> <a href='" + ServiceUrlLoader.URL_CONFIG.getInfoDocuments().getImprintWeb() +"'>Datenschutzbestimmungen</a>." +
                "<br><br>Im Rahmen der Nutzung unserer App werden anonyme Messwerte erhoben. " +
                "Die Daten werden zur Optimierung der App statistisch ausgewertet. " +
                "Sie können keinen bestimmten Personen zugeordnet werden und dienen ausschließlich internen Zwecken." +
                "<br>Die Erhebung der Nutzerdaten kann in den Einstellungen deaktiviert werden."));
    }

    private void initStationLogo() {
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        int logoResId = selectedStation.getLogoResId();
        // The logo image and its backing view are separate views, so the station color fills the
        // background view, not the image.
        stationLogo.setImageDrawable(getContext().getDrawable(logoResId));
        int color = getContext().getResources().getColor(selectedStation.getPrimaryLogoColor());
        stationLogoBackground.setBackgroundColor(color);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_dsgvo_disclaimer;
    }
}
