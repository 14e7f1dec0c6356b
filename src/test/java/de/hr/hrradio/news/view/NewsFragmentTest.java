/*
 * Drives the app under Robolectric through the Host helpers. Consent is stored, the app is
 * launched to the radio, the News tab is opened, and each test waits until the list holds seven
 * rows. The tests then check row content, refresh, teaser taps into an outside link or the
 * document web page, and inline preview playback against the live radio. The root activity and, in
 * one test, the document activity are kept in fields so that finish can tear both down, the
 * document first. The preview player and the radio connector are reached through application-wide
 * objects, so finish stops them as well and playback from one test does not carry into the next.
 */
package de.hr.hrradio.news.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import de.hr.hrradio.Backend;
import de.hr.hrradio.Host;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioServiceUiConnector;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.teaser.TeaserPreviewPlayUtil;
import de.hr.hrradio.commons.teaser.TeaserPreviewView;
import de.hr.hrradio.programdial.view.PlayerView;
import de.hr.hrradio.programdial.view.ProgramDial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tall 1000dp screen matters because a RecyclerView's children are only the rows it has laid
 * out, and both launchNews and row look for all seven rows among those children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFragmentTest {

    /**
     * Null until launchNews runs, so finish checks it before stopping anything.
     */
    private ActivityController<RootActivity> controller;
    /**
     * Only set by the teaser-tap test, when it builds the document activity from the intent the
     * tap started.
     */
    private ActivityController<DocumentWebActivity> document;

    @After
    public void finish() {
        // The preview player is a process-wide instance from getInstance, so a preview left
        // playing would otherwise carry into the next test.
        TeaserPreviewPlayUtil.getInstance().stopPlaying();
        if (document != null) {
            document.pause().stop().destroy();
        }
        if (controller != null) {
            radio().stop();
            // Gives the stop request 200 ms of looper time to be handled while the activity is
            // still alive.
            Host.run(200);
            controller.pause().stop().destroy();
        }
    }

    /** The app started as after consent, on the News tab with its teasers shown. */
    private RecyclerView launchNews() {
        // commit writes the consent flag synchronously, so it is stored before launchToRadio
        // starts the app.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tracking.userAccepted", true).commit();
        controller = Host.launchToRadio();
        RootActivity activity = controller.get();
        Host.openTab(activity, R.id.navigation_news, NewsFragment.class);
        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // Seven children are the two group headers plus five teasers, as the first test lists
        // them; the wait gives up after 20,000 ms and fails the assertion.
        assertTrue(Host.runUntil(() -> list.getChildCount() == 7, 20_000));
        return list;
    }

    /**
     * Returns the first laid-out row whose texts contain the title; a missing or off-screen row
     * throws an AssertionError carrying the title.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    private AudioServiceUiConnector radio() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getAudioPlaybackController().getAudioServiceUiConnector();
    }

    /** Taps the mini player's play button of the selected station and waits until the radio plays. */
    private void playRadio() {
        ProgramDial dial = Host.find(controller.get().getWindow().getDecorView(), ProgramDial.class);
        // The identity comparison with the selected station picks that station's player; if no
        // child matches, nothing is clicked and the wait below fails after 20 seconds.
        for (int i = 0; i < dial.getChildCount(); i++) {
            if (dial.getChildAt(i) instanceof PlayerView
                    && ((PlayerView) dial.getChildAt(i)).getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                dial.getChildAt(i).findViewById(R.id.playPauseIcon).performClick();
            }
        }
        assertTrue(Host.runUntil(() -> radio().getCurrentPlayerState() == PlayerDevice.State.PLAYING, 20_000));
    }

    /** The card's play circle, the preview's last child (a video view goes in before it). */
    private static ViewGroup circle(View row) {
        TeaserPreviewView preview = row.findViewById(R.id.teaserPreviewView);
        return (ViewGroup) preview.getChildAt(preview.getChildCount() - 1);
    }

    private static int playIcon(View row) {
        // Reads which drawable resource the background of the circle's second child was created
        // from, through its Robolectric shadow, so tests can compare it with the play and stop
        // icons.
        return shadowOf(circle(row).getChildAt(1).getBackground()).getCreatedFromResId();
    }

    @Test
    public void newsShowsTheTeaserGroupsWithHeadersAndLinkMarkerAndPullToRefreshReloadsThem() {
        RecyclerView list = launchNews();
        RootActivity activity = controller.get();
        // Host.texts yields the texts in row order, headers included, so this checks order and
        // grouping together.
        assertEquals(Arrays.asList("Top-Themen", "Verkehr: Neue Baustelle am Autobahnkreuz",
                "Interview: Was der Sommer den Bauern bringt", "Alle Ergebnisse der Bürgermeisterwahl", "Aus der Region",
                "Stadtfest: Drei Tage Musik in der Altstadt", "Der neue Radweg am Fluss"), Host.texts(list));
        assertEquals(View.VISIBLE, row(list, "Alle Ergebnisse der Bürgermeisterwahl").findViewById(R.id.externalLinkIndicator).getVisibility());
        assertEquals(View.GONE, row(list, "Der neue Radweg am Fluss").findViewById(R.id.externalLinkIndicator).getVisibility());
        // Only playable teasers, or stories with a playable lead, get the play circle.
        assertEquals(View.VISIBLE, circle(row(list, "Verkehr: Neue Baustelle am Autobahnkreuz")).getVisibility());
        assertEquals(View.GONE, circle(row(list, "Stadtfest: Drei Tage Musik in der Altstadt")).getVisibility());

        assertTrue(activity.getSwipeRefreshLayout().isEnabled());
        // A one-element array lets the anonymous observer count changes while the variable itself
        // stays effectively final.
        int[] updates = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updates[0]++;
            }
        });
        // Any onChanged after the pull counts as the reload; the observer is registered first so
        // no notification is missed.
        Host.pullToRefresh(activity.getSwipeRefreshLayout());
        assertTrue(Host.runUntil(() -> updates[0] > 0, 20_000));
    }

    @Test
    public void aTeaserTapOpensALinkOutsideOrTheDocumentPageWithTrackingAndItsLinksShareAndVideoStart() throws Exception {
        RecyclerView list = launchNews();
        RootActivity activity = controller.get();
        // A teaser whose target lies outside the app leaves it through an ACTION_VIEW intent with
        // the target as data.
        row(list, "Alle Ergebnisse der Bürgermeisterwahl").findViewById(R.id.cardView).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.station-news.example/wahl/ergebnisse", link.getDataString());

        row(list, "Verkehr: Neue Baustelle am Autobahnkreuz").findViewById(R.id.cardView).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentWebActivity.class.getName(), open.getComponent().getClassName());
        // setup takes the started intent through create, start and resume, so the web page
        // actually loads.
        document = Robolectric.buildActivity(DocumentWebActivity.class, open).setup();
        Host.run(200);
        WebView webView = Host.find(document.get().getWindow().getDecorView(), WebView.class);
        String page = Backend.start() + "pages/news/baustelle.html";
        int siteId = RadioStationManager.getInstance().getSelectedStation().getAtInternetSiteId();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The loaded address is the page name with the tracking values inserted before .html; with
        // site id S, baustelle.html becomes
        // baustelle_atiSiteId-S_atiSecondLevel-5_atiTrackingHost-logs1187.html.
        assertEquals(Backend.start() + "pages/news/baustelle_atiSiteId-" + siteId + "_atiSecondLevel-5_atiTrackingHost-logs1187.html", loaded);
        // The consent cookie is set for the plain page address, not for the decorated one that was
        // loaded.
        assertEquals("tracking={\"agf\":true,\"ati\":true,\"ivw\":true}", CookieManager.getInstance().getCookie(page));

        // The share action is hidden for News documents; the action itself sends the teaser's sharingUrl.
        Menu menu = ((Toolbar) document.get().findViewById(R.id.toolbar)).getMenu();
        // Item 1 is the share action; performIdentifierAction still runs it while hidden, and the
        // sent text is read from the chooser's wrapped EXTRA_INTENT.
        assertFalse(menu.findItem(1).isVisible());
        menu.performIdentifierAction(1, 0);
        Intent share = shadowOf(document.get()).getNextStartedActivity();
        assertEquals("https://portal.example/verkehr/baustelle",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // The WebView's part: the page as the stand-in serves it, its load ending, a tap on its internal link and the
        // page's script answering with the link's data-webviewurl.
        String html;
        // The page is fetched from the same address the WebView loaded, so the regex sees the
        // markup the web view got.
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Group 1 is the href on the portal host, group 2 the data-webviewurl the script is
        // expected to report for it.
        Matcher internal = Pattern.compile("href=\"(https://www\\.portal\\.example/[^\"]+)\" data-webviewurl=\"([^\"]+)\"").matcher(html);
        assertTrue(internal.find());
        // Finishing the load makes the client run a script that mentions hr:global:stopOtherAVs.
        webView.getWebViewClient().onPageFinished(webView, loaded);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("hr:global:stopOtherAVs"));
        // Returning true means the WebView itself does not navigate; the client asks the page's
        // script instead and handles its answer.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, internal.group(1)));
        // evaluateJavascript delivers a string result as a JSON value, hence the surrounding
        // quotes; the answer opens a further document activity for that URL.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + internal.group(2) + "\"");
        Intent next = shadowOf(document.get()).getNextStartedActivity();
        assertEquals(DocumentWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.start() + "pages/news/umleitung.html", next.getStringExtra("webviewUrl"));

        playRadio();
        // The JavaScript bridge is registered under this name and its type is only reachable as
        // Object, so the call goes through reflection; setAccessible lets invoke succeed when the
        // bridge's class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("_android_de_hr_hrradio_DocumentWebActivity");
        Method videoStart = bridge.getClass().getMethod("notifyVideoStart");
        videoStart.setAccessible(true);
        videoStart.invoke(bridge);
        // A video start reported by the page stops the radio within 10 seconds.
        assertTrue(Host.runUntil(() -> !radio().isRunning(), 10_000));

        // Turned, the document page is rebuilt with its one web page.
        document.recreate();
        assertEquals(1, document.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void thePlayCirclePlaysVideoInTheCardOrAudioAloneStoppingTheRadioAndTheRadioStopsIt() {
        RecyclerView list = launchNews();
        playRadio();
        View video = row(list, "Verkehr: Neue Baustelle am Autobahnkreuz");
        TeaserPreviewView preview = video.findViewById(R.id.teaserPreviewView);
        // Tapping the circle of a video teaser adds an ExoPlayer view inside the card's preview.
        circle(video).performClick();
        assertNotNull(Host.find(preview, SimpleExoPlayerView.class));
        // The circle shows the stop icon while the preview plays, and starting the preview stops
        // the radio.
        assertTrue(Host.runUntil(() -> playIcon(video) == R.drawable.ic_media_stop_36dp && !radio().isRunning(), 20_000));

        playRadio();
        // Playing the radio in turn removes the video view and resets the circle to the play icon.
        assertTrue(Host.runUntil(() -> Host.find(preview, SimpleExoPlayerView.class) == null, 10_000));
        assertEquals(R.drawable.ic_media_play_36dp, playIcon(video));

        View audio = row(list, "Interview: Was der Sommer den Bauern bringt");
        // An audio teaser plays without a video view, yet still stops the radio.
        circle(audio).performClick();
        assertTrue(Host.runUntil(() -> playIcon(audio) == R.drawable.ic_media_stop_36dp && !radio().isRunning(), 20_000));
        assertNull(Host.find(audio, SimpleExoPlayerView.class));
    }
}
