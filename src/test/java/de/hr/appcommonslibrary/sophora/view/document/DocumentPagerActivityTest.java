/*
 * Drives DocumentPagerActivity under Robolectric against the local backend that Backend.start()
 * serves, and checks what the reader renders and which intents its taps start. Each test builds an
 * intent with a document URL or a teaser list and launches it through launch(), which records the
 * controller so finish() can tear it down. It then waits with Host.runUntil until an AppendixView
 * exists. Assertions read the visible texts with Host.texts, find views by type with Host.find,
 * and take started intents from the application's queue, launching gallery intents themselves to
 * follow them.
 */
package de.hr.appcommonslibrary.sophora.view.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.mediaplayer.VideoView;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.persistence.DSGVOUserSettings;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.AppendixView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.CommentTeaserView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.ExternalServiceTeaserView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.ExternalServiceView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.YoutubeView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImagePagerView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.video.PlayableTeaserView;
import de.hr.hrradio.Backend;
import de.hr.hrradio.Host;
import de.hr.hrradio.HostDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The library's native document reader, opened by the intent a host sends, on documents of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentPagerActivityTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void finish() {
        // Runs in launch order, so a gallery launched from a reader is destroyed after that
        // reader.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * For example, "radwege" becomes base + "documents/radwege.json". The first call to
     * Backend.start() also starts the server and points the app's settings at it.
     */
    private static Intent document(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), DocumentPagerActivity.class)
                .putExtra("documentUrl", Backend.start() + "documents/" + name + ".json");
    }

    /**
     * HostDevice.addAudioDecoder() runs before every launch. setup() takes the activity through
     * create, start, resume and visible, so the returned activity is laid out.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        HostDevice.addAudioDecoder();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Opens the reader and waits until its page shows the loaded document, which the appendix closes. */
    private DocumentPagerActivity open(Intent intent) {
        DocumentPagerActivity activity = launch(DocumentPagerActivity.class, intent);
        // The appendix is the last paragraph view, so its presence marks a built page; the wait is
        // capped at 20 seconds.
        assertTrue(Host.runUntil(() -> Host.find(decor(activity), AppendixView.class) != null, 20_000));
        return activity;
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static List<String> texts(Activity activity) {
        return Host.texts(decor(activity));
    }

    /**
     * Removes and returns the next intent from the application's started-activity queue, or null
     * when it is empty; each call consumes one, so taps and reads must come in matching order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text a share chooser hands on. */
    private static String shared(Intent chooser) {
        // A share chooser wraps the real send intent in EXTRA_INTENT, and that inner intent
        // carries the text in EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A finger tapping the link with the given text in a paragraph. */
    private static void tapLink(TextView textView, String linkText) {
        Spanned text = (Spanned) textView.getText();
        // The +1 puts the offset inside the link text, so an empty range at that offset falls
        // within the link's span; the assert then requires exactly one URLSpan there. A missing
        // linkText gives indexOf -1 and offset 0.
        int offset = text.toString().indexOf(linkText) + 1;
        assertEquals(1, text.getSpans(offset, offset, URLSpan.class).length);
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(offset);
        // The glyph's x in layout coordinates plus the left padding gives a point in the view's
        // own coordinates, which dispatchTouchEvent expects.
        float x = layout.getPrimaryHorizontal(offset) + textView.getTotalPaddingLeft();
        // The vertical middle of the line: for a top of 0 and a bottom of 40 this is 20, before
        // the top padding is added.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + textView.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point form a tap, which the tests expect
        // to start the link's intent.
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The simple class names of the direct children in order, so the count and order of paragraph
     * views can be compared with a list.
     */
    private static List<String> kinds(ViewGroup container) {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            kinds.add(container.getChildAt(i).getClass().getSimpleName());
        }
        return kinds;
    }

    @Test
    public void showsTheHeaderTheParagraphsByStyleAndTheAppendix() {
        DocumentPagerActivity activity = open(document("radwege"));

        List<String> texts = texts(activity);
        assertTrue(texts.containsAll(List.of("Verkehr", "Neue Radwege zwischen Main und Taunus",
                "Das Land baut bis zum Herbst vier neue Radwege. Pendler sollen schneller und sicherer ankommen.",
                "Von Anna Beispiel (Verkehrsredaktion)", "Vier Strecken, ein Ziel", "Hier entsteht der erste Abschnitt.",
                "\"Wer mit dem Rad pendelt, soll nicht im Stau stehen.\"", "Verkehrsministerin", "Die Strecken",
                "Bildergalerie: Radwege in Bildern", "1/3", "Quelle: Landesamt für Mobilität, Radio-Redaktion")));
        // Only the prefix is fixed; the rest of this line is left open.
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Aktualisiert am 14.05.2024 um ")));
        assertNotNull(Host.find(activity.findViewById(R.id.teaserMultimediaHeader), ImageView.class));
        // Asserts both the order and the number of paragraph views, ending with the AppendixView
        // that open() waits for.
        assertEquals(List.of("ConfigurableFontSizeTextView", "ConfigurableFontSizeTextView", "ParagraphImageView",
                "ConfigurableFontSizeTextView", "QuoteBoxView", "InfoBoxView", "ImagePagerView",
                "ConfigurableFontSizeTextView", "AppendixView"), kinds(activity.findViewById(R.id.paragraphContainer)));
    }

    @Test
    public void aVideoPlaysInTheHeaderUntilAPlayableTeaserTakesOverAndATweetShows() {
        DocumentPagerActivity activity = open(document("clip"));
        VideoView header = Host.find(activity.findViewById(R.id.teaserMultimediaHeader), VideoView.class);
        // Waits until the header video reports PLAYING and its texts include 00:02 as well.
        assertTrue(Host.runUntil(() -> header.getVideoState() == VideoView.VideoState.PLAYING
                && Host.texts(header).contains("00:02"), 10_000));

        PlayableTeaserView teaser = Host.find(decor(activity), PlayableTeaserView.class);
        // Starting the teaser's player is expected to reset the header video to NOT_INITIALIZED,
        // so only one of the two plays.
        teaser.getVideoView().findViewById(R.id.playerIcon).performClick();
        assertTrue(Host.runUntil(() -> teaser.getVideoView().getVideoState() == VideoView.VideoState.PLAYING, 10_000));
        assertEquals(VideoView.VideoState.NOT_INITIALIZED, header.getVideoState());

        assertTrue(texts(activity).containsAll(List.of("Video", "Probefahrt auf dem Radschnellweg", "Audio",
                "Die Ministerin im Gespräch", "Radio Verkehr", "@radio_verkehr",
                "Der Radschnellweg ist offen – wir sind schon gefahren!")));
    }

    @Test
    public void anImageTapOpensTheGalleryWhichSwipesCountsAndSharesGalleriesOnly() {
        String base = Backend.start();
        DocumentPagerActivity activity = open(document("radwege"));

        // The tap only records the gallery intent; the test launches it itself with launch().
        activity.findViewById(R.id.teaserMultimediaHeader).performClick();
        ImageGalleryActivity single = launch(ImageGalleryActivity.class, nextStarted());
        assertTrue(texts(single).contains("Radweg am Fluss\nEin neuer Radweg am Ufer\u00a0\u00a0\u00a0Bild © Radio-Redaktion"));
        // For a single image, the position indicator is hidden and the toolbar shows no items, so
        // there is no share action.
        assertFalse(single.findViewById(R.id.currentPositionIndicator).isShown());
        assertFalse(single.getToolbar().getMenu().hasVisibleItems());

        // The inline gallery makes its pages once the reader is scrolled.
        activity.findViewById(R.id.scrollView).scrollTo(0, 100);
        ViewPager inline = Host.find(Host.find(decor(activity), ImagePagerView.class), ViewPager.class);
        // Waits up to 5 seconds for the pager's first page to exist before tapping its image.
        assertTrue(Host.runUntil(() -> inline.getChildCount() > 0, 5_000));
        inline.getChildAt(0).findViewById(R.id.imageView).performClick();
        ImageGalleryActivity gallery = launch(ImageGalleryActivity.class, nextStarted());
        assertTrue(texts(gallery).containsAll(List.of("Bildergalerie: Radwege in Bildern", "1/3",
                "Am Ufer\nDer Weg am Main\u00a0\u00a0\u00a0Bild © Radio-Redaktion")));

        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After setCurrentItem(1) the counter reads 2/3: position 1, counted from one, of three
        // images.
        assertTrue(texts(gallery).containsAll(List.of("2/3", "Im Wald\nDer Weg durch den Taunus\u00a0\u00a0\u00a0Bild © Radio-Redaktion")));

        gallery.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        // The gallery's text is its title, a line, then its html link, built from the same base
        // URL as the JSON.
        assertEquals("Radwege in Bildern\nMehr unter:\n" + base + "documents/radwege-galerie.html", shared(nextStarted()));
    }

    @Test
    public void anExternalEmbedAsksForConsentOnceOrAlwaysThenShowsItsPage() throws Exception {
        String base = Backend.start();
        DocumentPagerActivity activity = open(document("clip"));
        YoutubeView youtube = Host.find(decor(activity), YoutubeView.class);
        // "Umfrage-Dienst" is only in the stand-in's list of services that need consent, not in the asset's.
        ExternalServiceView survey = Host.find(decor(activity), ExternalServiceView.class);
        // Both embeds start in info mode, showing a consent request instead of their content.
        assertTrue(youtube.isDSGVOInfoMode() && survey.isDSGVOInfoMode());
        assertTrue(Host.texts(survey).contains("Externen Inhalt von \"Umfrage-Dienst\" anzeigen?"));

        // The dialog's negative button is the one-time choice: the view leaves info mode, yet the
        // stored set checked later holds only the survey's type.
        youtube.findViewById(R.id.confirmButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.runUntil(() -> !youtube.isDSGVOInfoMode(), 2_000));
        WebView player = Host.find(youtube, WebView.class);
        // The shadow records the HTML passed to loadDataWithBaseURL; it must carry the video id
        // and call the bridge when the player is ready.
        String page = shadowOf(player).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("videoId: 'radweg-demo'") && page.contains("Android.onPlayerReady()"));
        // The object registered as "Android" is fetched, and its onPlayerReady is called by
        // reflection, as the page's script would call it. setAccessible lets the call through even
        // when the bridge class is not public.
        Object bridge = shadowOf(player).getJavascriptInterface("Android");
        Method onPlayerReady = bridge.getClass().getMethod("onPlayerReady");
        onPlayerReady.setAccessible(true);
        // The progress bar shows until onPlayerReady runs and is hidden after 100 ms of looper
        // time.
        assertTrue(Host.find(youtube, ProgressBar.class).isShown());
        onPlayerReady.invoke(bridge);
        Host.run(100);
        assertFalse(Host.find(youtube, ProgressBar.class).isShown());

        // The positive button stores the consent, so the stored set afterwards is exactly
        // {"umfrage"}.
        survey.findViewById(R.id.confirmButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> !survey.isDSGVOInfoMode(), 2_000));
        WebView embed = Host.find(survey, WebView.class);
        // The survey embed's page frames umfrage.html from the backend.
        assertTrue(shadowOf(embed).getLastLoadDataWithBaseURL().data.contains("src=\"" + base + "documents/umfrage.html\""));
        // The shadow does not report loading progress, so the chrome client is told 100 directly,
        // which hides the progress bar.
        shadowOf(embed).getWebChromeClient().onProgressChanged(embed, 100);
        assertFalse(Host.find(survey, ProgressBar.class).isShown());
        assertEquals(Set.of("umfrage"), new DSGVOUserSettings(activity).getConfirmedExternalServiceTypes());

        // Tapping the external-service teaser starts an intent whose data is the map page's URL.
        Host.find(decor(activity), ExternalServiceTeaserView.class).findViewById(R.id.container).performClick();
        assertEquals(base + "documents/karte.html", nextStarted().getDataString());
    }

    @Test
    public void shareSendsTheTitleAndTheLinkOfTheDocument() {
        String base = Backend.start();
        DocumentPagerActivity activity = open(document("radwege"));
        // The share item is reached by the numeric id 1, not by a resource id.
        activity.getToolbar().getMenu().performIdentifierAction(1, 0);
        assertEquals("Neue Radwege zwischen Main und Taunus\nMehr unter:\n" + base + "documents/radwege.html", shared(nextStarted()));
        // After sharing, the reader shows a waiting message; the test polls for it for up to 2
        // seconds.
        assertTrue(Host.runUntil(() -> texts(activity).contains("Teilen wird vorbereitet\nBitte warten ..."), 2_000));
    }

    @Test
    public void theFontSizeToggleEnlargesTheTextAndIsKept() {
        DocumentPagerActivity activity = open(document("radwege"));
        // The text size of the first paragraph view before the toggle.
        float before = ((TextView) ((ViewGroup) activity.findViewById(R.id.paragraphContainer)).getChildAt(0)).getTextSize();

        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_toggle_big_document_font, 0);
        // The first child is read again after the toggle, so the check holds even if the
        // container's views were replaced.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.paragraphContainer)).getChildAt(0);
        assertTrue(text.getTextSize() > before);
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_toggle_big_document_font).isChecked());
        // The choice is kept as the boolean pref_big_document_font in the default shared
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_big_document_font", false));
    }

    @Test
    public void teasersFromAListArePagedAndTheirCommentCountGivesTheCommentTeaser() throws Exception {
        String base = Backend.start();
        // The teasers of the first entry in index.json, copied into an ArrayList because
        // putParcelableArrayListExtra takes only that type.
        ArrayList<TeaserBase> teasers = new ArrayList<>(TeaserService.getTeaser(RuntimeEnvironment.getApplication(),
                base + "documents/index.json").get(0).getTeasers());
        // With a teaser list and startIndex 0, the reader pages through the list starting at the
        // first teaser, instead of opening one documentUrl.
        DocumentPagerActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), DocumentPagerActivity.class)
                .putParcelableArrayListExtra("teasers", teasers).putExtra("startIndex", 0));

        CommentTeaserView comments = Host.find(decor(activity), CommentTeaserView.class);
        assertTrue(Host.texts(comments).contains("Ihre Kommentare"));
        comments.findViewById(R.id.container).performClick();
        // The comment teaser opens the document's html page at the #commentList anchor.
        assertEquals(base + "documents/radwege.html#commentList", nextStarted().getDataString());
        // The page is captured before the font toggle; after the toggle, the comment teaser must
        // still be found in that same page.
        ViewGroup page = (ViewGroup) comments.getParent();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_toggle_big_document_font, 0);
        assertNotNull(Host.find(page, CommentTeaserView.class));

        // Moving to page 1 loads the second teaser's document, whose title then shows among the
        // texts.
        activity.getViewPager().setCurrentItem(1);
        assertTrue(Host.runUntil(() -> texts(activity).contains("Probefahrt auf dem Radschnellweg"), 20_000));
    }

    @Test
    public void pullToRefreshLoadsTheDocumentAgain() {
        DocumentPagerActivity activity = open(document("radwege"));
        ViewGroup paragraphs = activity.findViewById(R.id.paragraphContainer);
        // The first paragraph view is kept, so a reload shows as a different view at index 0.
        View first = paragraphs.getChildAt(0);

        // Host.pullToRefresh also makes the onAnimationEnd call that Robolectric skips, and that
        // call fires the refresh listener.
        Host.pullToRefresh(Host.find(decor(activity), SwipeRefreshLayout.class));
        assertTrue(Host.runUntil(() -> paragraphs.getChildCount() > 0 && paragraphs.getChildAt(0) != first, 10_000));
    }

    @Test
    public void aDocumentThatCannotBeLoadedShowsTheErrorViewWhoseRetryLoadsIt() throws Exception {
        String base = Backend.start();
        // A separate server answers in the order of its queue: first a 404, then the document.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(404));
        // The {base} placeholders in the file are replaced with the backend's base, so the
        // document's links point at the running server.
        server.enqueue(new MockResponse().setBody(Files.readString(Paths.get("stubs/backend/data/documents/radwege.json")).replace("{base}", base)));
        try {
            // Launched directly rather than through open(), because the appendix never appears
            // after a failed load.
            DocumentPagerActivity activity = launch(DocumentPagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    DocumentPagerActivity.class).putExtra("documentUrl", server.url("/radwege.json").toString()));
            assertTrue(Host.runUntil(() -> texts(activity).contains("Erneut versuchen"), 20_000));
            assertTrue(texts(activity).contains("Es tut uns leid!\nLeider ist der von Ihnen gewünschte Inhalt momentan nicht verfügbar."));

            // The retry requests the document again and gets the second queued response, the
            // document itself.
            activity.findViewById(R.id.retryButton).performClick();
            assertTrue(Host.runUntil(() -> Host.find(decor(activity), AppendixView.class) != null, 20_000));
            assertFalse(texts(activity).contains("Erneut versuchen"));
        } finally {
            // Shuts the server down even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void linksInTheTextOpenAnotherReaderOrTheMailApp() {
        DocumentPagerActivity activity = open(document("radwege"));
        // The first paragraph holds both of the links tapped below.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.paragraphContainer)).getChildAt(0);

        tapLink(text, "Karte der Strecken");
        Intent reader = nextStarted();
        // A link to a .json document opens another DocumentPagerActivity, with that URL as
        // documentUrl and no externalServiceCache extra.
        assertEquals(DocumentPagerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/politik/radwege-karte.json", reader.getStringExtra("documentUrl"));
        assertNull(reader.getSerializableExtra("externalServiceCache"));

        tapLink(text, "die Redaktion");
        // The mail link goes through a chooser; the wrapped intent carries the address as the
        // first entry of EXTRA_EMAIL.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("verkehr@radio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
