/*
 * Drives the More tab's preference screen under Robolectric: the tracking switch, document links,
 * feedback dialog, store links, station-switch help, version row, background-restriction hint,
 * wide layout and icon tint. Each test first calls openMore, which writes the tracking choice to
 * the default shared preferences before launch and then opens the tab. Rows are clicked through
 * tap, which scrolls them into view and clicks the RecyclerView's item view. The activities they
 * start are read back from the shadow activity's queue of started intents. The controller is torn
 * down after each test.
 */
package de.hr.hrradio.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.atinternet.tracker.Tracker;

import de.hr.hrradio.BuildConfig;
import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.onboarding.StationSwitchAnimationView;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreFragmentTest {

    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        // Null when a test fails before openMore has launched anything.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RootActivity activity() {
        return controller.get();
    }

    private MoreFragment more() {
        return (MoreFragment) activity().getCurrentFragment();
    }

    /** Starts the app past onboarding, with tracking as given, and opens the More tab. */
    private void openMore(boolean tracking) {
        // commit writes synchronously, so the value is stored before the app starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tracking.userAccepted", tracking).commit();
        controller = Host.launchToRadio();
        Host.openTab(activity(), R.id.navigation_more, MoreFragment.class);
    }

    /** Taps the entry's row, scrolled into view. */
    private void tap(String key) {
        // RecyclerView only has view holders for laid-out rows; without scrolling,
        // findViewHolderForAdapterPosition could return null for a row off screen.
        more().scrollToPreference(key);
        Host.run(100);
        RecyclerView list = more().getListView();
        // The preference adapter maps the key to its adapter position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.run(100);
    }

    private Intent nextStarted() {
        // Each call takes the next recorded intent off the queue, so each tap's intent is checked
        // once; it is null when nothing was started.
        return shadowOf(activity()).getNextStartedActivity();
    }

    private void assertOpensDocument(String url) {
        Intent intent = nextStarted();
        assertEquals(DocumentWebActivity.class.getName(), intent.getComponent().getClassName());
        // The document URL travels in the "webviewUrl" extra.
        assertEquals(url, intent.getStringExtra("webviewUrl"));
    }

    @Test
    public void trackingOffTerminatesTheSessionsAndOnTracksAgain() {
        openMore(true);
        assertTrue(((SwitchPreferenceCompat) more().findPreference("tracking.userAccepted")).isChecked());
        // With consent stored, opening More has already sent the Settings page impression.
        assertTrue(Tracker.sent().get(Tracker.sent().size() - 1).endsWith("page=Settings::index"));

        tap("tracking.userAccepted");
        // Reads with a default of true, so false can only come from the tap having stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean("tracking.userAccepted", true));
        int ati = Tracker.sent().size();
        int ivw = IOLSession.sent().size();
        // A terminated INFOnline session drops what it is given.
        IOLSession.getSessionForType(IOLSessionType.SZM).logEvent(new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, "test", ""));
        Host.openTab(activity(), R.id.navigation_news, Object.class);
        // Leaving the tab and coming back would normally send a Settings impression, so unchanged
        // counts show that tracking is off.
        Host.openTab(activity(), R.id.navigation_more, MoreFragment.class);
        assertEquals(ati, Tracker.sent().size());
        assertEquals(ivw, IOLSession.sent().size());

        // Tapping again turns tracking back on, and revisiting the tab must send to both services
        // again.
        tap("tracking.userAccepted");
        Host.openTab(activity(), R.id.navigation_news, Object.class);
        Host.openTab(activity(), R.id.navigation_more, MoreFragment.class);
        assertTrue(Tracker.sent().get(Tracker.sent().size() - 1).endsWith("page=Settings::index"));
        assertTrue(IOLSession.sent().size() > ivw);
    }

    @Test
    public void documentEntriesOpenTheWebViewerOnTheConfigsUrls() {
        openMore(false);
        ServiceUrlConfig config = ServiceUrlLoader.URL_CONFIG;
        // Nine pairs of preference key and config URL; each must open the web viewer on exactly
        // that URL.
        String[][] entries = {
                {"more.help.faq", config.getInfoDocuments().getFaq()},
                {"more.impressum", config.getInfoDocuments().getImprint()},
                {"more.opensource", config.getInfoDocuments().getOpenSource()},
                {"more.contact.hr1", config.getContact().getHr1()},
                {"more.contact.hr2", config.getContact().getHr2()},
                {"more.contact.hr3", config.getContact().getHr3()},
                {"more.contact.hr4", config.getContact().getHr4()},
                {"more.contact.hrinfo", config.getContact().getHrinfo()},
                {"more.contact.youfm", config.getContact().getYoufm()},
        };
        for (String[] entry : entries) {
            tap(entry[0]);
            assertOpensDocument(entry[1]);
        }
    }

    private void feedback(int item) {
        // The dialog is opened afresh on each call, because choosing an item closes it.
        tap("more.technicalContact");
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        ListView items = dialog.getListView();
        // Clicks the row at the given position, passing the position as both the position and the
        // id; 0 is the form, 1 the mail and 2 the copy.
        items.performItemClick(items.getChildAt(item), item, item);
        Host.run(100);
    }

    @Test
    public void feedbackOffersTheFormAMailAndCopyingTheAddress() {
        openMore(false);
        tap("more.technicalContact");
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        String email = ServiceUrlLoader.URL_CONFIG.getContactEmail();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).containsAll(List.of(
                "Feedback zur App", "Kontaktformular", "E-Mail an " + email, "E-Mail in Zwischenablage kopieren")));
        // Closed here because each feedback call opens its own dialog.
        dialog.dismiss();

        feedback(0);
        assertOpensDocument(ServiceUrlLoader.URL_CONFIG.getInfoDocuments().getFeedbackForm());

        feedback(1);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // EXTRA_EMAIL is a String array, and the address must be its first entry.
        assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback zur Radio App - " + RadioStationManager.getInstance().getSelectedStation().getTitle(),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, Robolectric fails a start that no installed activity
        // resolves, so the mail intent cannot be handled; the test expects the form to open
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app
        feedback(1);
        assertOpensDocument(ServiceUrlLoader.URL_CONFIG.getInfoDocuments().getFeedbackForm());

        feedback(2);
        ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts the address into the clipboard's first item and confirms it with a
        // toast.
        assertEquals(email, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(email + " in Zwischenablage kopiert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeEntriesOpenTheirPlayStorePages() {
        openMore(false);
        // The rating title follows the build flavour's station, not the selected station.
        assertEquals(RadioStationManager.getInstance().getStationForBuildFlavor().getTitle() + " App in Google Play bewerten",
                more().findPreference("more.googlePlayLink").getTitle().toString());
        String[][] entries = {
                {"more.googlePlayLink", "https://play.google.com/store/apps/details?id=de.konsole_labs.hr.android.hrinfo"},
                {"more.hsAppPromo", "https://play.google.com/store/apps/details?id=de.hr.hessenschau"},
        };
        for (String[] entry : entries) {
            tap(entry[0]);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(entry[1], intent.getDataString());
            // The package limits the VIEW intent to the Play Store app.
            assertEquals("com.android.vending", intent.getPackage());
        }
    }

    @Test
    public void stationSwitchHelpOpensItsPage() {
        openMore(false);
        tap("more.help.stationSwitch");
        Intent intent = nextStarted();
        assertEquals(StationSwitchHelpActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the help activity is built from the
        // captured intent and brought up with setup.
        ActivityController<StationSwitchHelpActivity> help = Robolectric.buildActivity(StationSwitchHelpActivity.class, intent).setup();
        assertTrue(Host.texts(help.get().getWindow().getDecorView()).contains(StationSwitchAnimationView.HEADLINE));
        help.pause().stop().destroy();
    }

    @Test
    public void versionEntryShowsTheBuildsVersion() {
        openMore(false);
        tap("more.version");
        // After the tap, the version text must show up among the list's visible texts.
        assertTrue(Host.texts(more().getListView()).contains("Version " + BuildConfig.VERSION_NAME));
    }

    @Test
    public void backgroundRestrictionHintShowsOnlyWhileTheAppIsRestricted() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Set before launch, so the screen sees a restricted app when it is first built.
        shadowOf(manager).setBackgroundRestricted(true);
        openMore(false);
        assertTrue(more().findPreference("background.restrictionCheck").isVisible());

        shadowOf(manager).setBackgroundRestricted(false);
        Host.openTab(activity(), R.id.navigation_news, Object.class);
        // Leaving and reopening the tab lets the screen read the restriction again.
        Host.openTab(activity(), R.id.navigation_more, MoreFragment.class);
        assertFalse(more().findPreference("background.restrictionCheck").isVisible());
    }

    private int iconColour(String key) {
        Drawable icon = more().findPreference(key).getIcon();
        // Draws the icon into a 48×48 bitmap and samples only the centre pixel, so the icon must
        // be opaque at (24, 24).
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onALargeScreenTheListKeepsTo800dpInTheMiddle() {
        openMore(false);
        // Gives layout time to finish before the paddings and width are read.
        Host.run(500);
        View list = more().getView();
        assertEquals(list.getPaddingLeft(), list.getPaddingRight());
        // At mdpi one dp is one pixel, so 800 here is 800 dp. Equal left and right padding keeps
        // the list centred.
        assertEquals(800, list.getWidth() - list.getPaddingLeft() - list.getPaddingRight());
    }

    @Test
    public void iconsTakeTheStationColourAndFollowAStationChange() {
        openMore(false);
        RadioStationManager stations = RadioStationManager.getInstance();
        int before = stations.getSelectedStationIndex();
        try {
            // Checks the current station and the next one, with wraparound, so the tint must
            // follow a station change.
            for (int index : new int[]{before, (before + 1) % stations.getStations().size()}) {
                stations.setSelectedStationIndex(index);
                // The station's link colour resource is resolved to the ARGB value that the
                // sampled pixel must equal.
                int linkColor = activity().getResources().getColor(stations.getSelectedStation().getLinkColor());
                for (String key : new String[]{"tracking.userAccepted", "more.help.faq", "more.contact.hr1", "more.version"}) {
                    // The key is the assertion message, so a failure names the icon.
                    assertEquals(key, linkColor, iconColour(key));
                }
            }
        } finally {
            // Restores the station because the manager is shared with later tests.
            stations.setSelectedStationIndex(before);
        }
    }
}
