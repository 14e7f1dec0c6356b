/*
 * Shows documents in a swipeable pager, fed either by a list of teasers with a start position or
 * by a single document URL taken from the intent. onCreate reads the intent before init sets up
 * preferences, toolbar, orientation handling and pager, because toolbar transparency depends on
 * the teasers and start index. The screen starts locked to portrait; fragments request landscape
 * or portrait through switchToLandscape and switchToPortrait, and a sensor listener runs a small
 * state machine that hands orientation back to the system once the device has been turned to match
 * and then turned away. Swiping forces portrait, and when the pager settles the current fragment's
 * requested orientation is applied.
 */
package de.hr.appcommonslibrary.sophora.view.document;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.ExtendedFragmentPagerAdapter;
import de.hr.appcommonslibrary.paging.Pageable;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.service.ExternalServiceCache;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.video.OrientationSwitchable;
import de.hr.appcommonslibrary.toolbar.ToolbarManager;
import de.hr.appcommonslibrary.view.BaseDetailActivity;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import java.util.List;

public class DocumentPagerActivity extends BaseDetailActivity implements OrientationSwitchable, Pageable {

    /**
     * Each switch request moves through two states: first waiting for the device to be physically
     * held in the requested orientation, then waiting for it to be turned away again, which
     * releases the lock.
     */
    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    /**
     * Null means no switch is in progress, and the sensor listener ignores every event.
     */
    private SensorStateChangeActions sensorState;

    private ExternalServiceCache externalServiceCache;
    private String documentUrl;
    /**
     * When non-null this list is the pager's content and takes precedence over documentUrl;
     * startIndex defaults to 0 if the extra is missing.
     */
    private List<TeaserBase> teasers;
    private int startIndex;
    private String parentFragmentClassName;

    private SharedPreferences sharedPref;

    private OrientationEventListener orientationEventListener;
    private DisableableViewPager viewPager;
    private ToolbarManager toolbarManager;

    private DocumentPagerAdapter documentPagerAdapter;

    private WindowUtil windowUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        windowUtil = new WindowUtil(this);

        //empty title unless the intent arguments provide one
        setTitle("");

        // Must run before init, which reads teasers and startIndex for the toolbar and pager.
        parseIntentArguments();

        init();
    }

    @Override
    protected Integer getLayoutRessourceId() {
        return R.layout.activity_document_pager;
    }

    private void parseIntentArguments() {
        final Bundle args = getIntent().getExtras();
        // A cache passed in the extras is reused; otherwise a new one is created for this
        // activity.
        if(args != null && args.getSerializable("externalServiceCache") != null) {
            externalServiceCache = (ExternalServiceCache) args.getSerializable("externalServiceCache");
        } else {
            externalServiceCache = new ExternalServiceCache(this);
        }

        // Sources are checked in order: teaser list, then the intent's data URI, then a
        // "documentUrl" extra; if none is present both teasers and documentUrl stay null and the
        // pager is empty.
        if (args != null && args.getParcelableArrayList("teasers") != null) {
            teasers = args.getParcelableArrayList("teasers");
            startIndex = args.getInt("startIndex");
            parentFragmentClassName = args.getString("parentFragmentClassName");
        } else if (getIntent().getDataString() != null && !getIntent().getDataString().isEmpty()) {
            // Every ".html" in the link is replaced, so ".../story.html" is requested as
            // ".../story.app".
            documentUrl = getIntent().getDataString().replace(".html", ".app");
        } else if (getIntent().getStringExtra("documentUrl") != null && !getIntent().getStringExtra("documentUrl").isEmpty()) {
            documentUrl = getIntent().getStringExtra("documentUrl");
        }

        if (args != null && args.getString("title") != null)
            setTitle(args.getString("title"));
    }

    private void initTransitions() {
        Transition fade = new Fade();
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setExitTransition(fade);
        getWindow().setEnterTransition(fade);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is created during onCreate, so it exists here; disabling it stops sensor
        // callbacks after the activity is gone.
        orientationEventListener.disable();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_story_pager_activity, menu);
        // The checkbox reflects the stored preference, defaulting to unchecked.
        menu.findItem(R.id.action_toggle_big_document_font).setChecked(sharedPref.getBoolean("pref_big_document_font", false));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finishActivity();
            return true;
        }

        if (itemId == R.id.action_toggle_big_document_font) {
            // The item is flipped first and its new state is what gets stored; commit writes
            // synchronously, so the preference is saved before the fragments are asked to adjust.
            item.setChecked(!item.isChecked());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("pref_big_document_font", item.isChecked());
            editor.commit();
            try {
                // Any exception while updating the fragments is printed and swallowed, so the menu
                // action still reports itself as handled.
                adjustFontSize();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //applies the font size preference to all instantiated fragments
    private void adjustFontSize() {
        List<DocumentFragment> fragments = documentPagerAdapter.getInstantiatedFragments();
        for (DocumentFragment fragment : fragments) {
            fragment.adjustFontSize();
        }
    }

    /**
     * Orientation management is set up before the pager: fragments created by the pager may call
     * switchToLandscape or switchToPortrait, which enable the listener.
     */
    private void init() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        initToolbar();
        initOrientationManagement();
        initViewPager();
    }

    private void initToolbar() {
        if (this.toolbar == null)
            return;

        toolbarManager = new ToolbarManager(this, this.toolbar);

        initToolbarTransparency();
    }

    /**
     * Below Lollipop the toolbar keeps its default look and no transparency is configured.
     */
    private void initToolbarTransparency() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        // Content is laid out beneath the status bar, so the toolbar is padded by the status bar
        // height to keep its items visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        toolbar.setPadding(0, windowUtil.getStatusBarHeight(), 0, 0);
        toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.toolbarBackground)));

        // Transparency is decided only by the start teaser; with a single document URL, or a start
        // index outside the list, it stays off.
        boolean isToolbarTransparencySupported = false;
        if (teasers != null && teasers.size() > startIndex) {
            isToolbarTransparencySupported = ToolbarTransparencySupport.isToolbarTransparencySupported(teasers.get(startIndex));
        }

        toolbarManager.setTransparency(isToolbarTransparencySupported, false, true );
    }

    /**
     * The listener is enabled with sensorState still null, so it does nothing until a switch
     * request sets a state.
     */
    private void initOrientationManagement() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (sensorState == null)
                    return;

                // Sensor angles near 90 or 270 degrees mean the device is held sideways,
                // confirming the requested landscape.
                if (sensorState == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
                    sensorState = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (sensorState == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD &&
                        ((orientation <= 40) || (orientation >= 320))) {
                    // Once the device, after being sideways, reports an angle at or below 40 or at
                    // or above 320, the orientation is released to the system and the listener
                    // stops until the next request.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    sensorState = null;
                    orientationEventListener.disable();
                } else if (sensorState == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES &&
                        ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    sensorState = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (sensorState == SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD &&
                        (((orientation <= 300) && (orientation >= 240)) || ((orientation <= 130) && (orientation >= 60)))) {
                    // Turning the device sideways after that releases the portrait lock in the
                    // same way.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    sensorState = null;
                    orientationEventListener.disable();
                }
            }
        };

        orientationEventListener.enable();
    }

    private void initViewPager() {
        viewPager = (DisableableViewPager) findViewById(R.id.viewPager);

        documentPagerAdapter = new DocumentPagerAdapter(this.viewPager);
        viewPager.setAdapter(documentPagerAdapter);
        // Set after the adapter is attached so the pager opens on the requested teaser rather than
        // the first one.
        viewPager.setCurrentItem(startIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // While dragging or settling, the screen stays in portrait; only at idle, with a
            // fragment for the current item, is that fragment's requested orientation applied.
            @Override
            public void onPageScrollStateChanged(int state) {

                if (documentPagerAdapter == null)
                    return;

                DocumentFragment documentFragment = documentPagerAdapter.getFragment(viewPager.getCurrentItem());

                if (state == ViewPager.SCROLL_STATE_IDLE && documentFragment != null) {
                    DocumentPagerActivity.this.setRequestedOrientation(documentFragment.getCurrentRequestedOrientation());
                } else {
                    DocumentPagerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    @Override
    public void switchToLandscape() {
        // Landscape follows the sensor in either direction until the device has been turned
        // sideways and back upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        sensorState = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
        orientationEventListener.enable();
    }

    @Override
    public void switchToPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorState = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        orientationEventListener.enable();
    }

    @Override
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class DocumentPagerAdapter extends ExtendedFragmentPagerAdapter<DocumentFragment> {

        public DocumentPagerAdapter(ViewPager viewPager) {
            super(getSupportFragmentManager(), viewPager);
        }

        @Override
        public DocumentFragment createFragment(int position) {
            // In teaser mode each position maps directly to the list index.
            if (teasers != null) {
                TeaserBase teaser = teasers.get(position);

                DocumentFragment fragment;
                //isCurrentItem is true on each element that is the viewpager position pointing to that element and also is the start item
                boolean isCurrentItem = position == startIndex && viewPager.getCurrentItem() == position;
                // A teaser flagged as overridden is loaded by its JSON URL; otherwise the teaser
                // object itself is passed to the fragment.
                if (teaser.isOverrideInDocument()) {
                    fragment = DocumentFragment.newInstance(externalServiceCache, teaser.getJsonUrl(), isCurrentItem, parentFragmentClassName, true, R.drawable.ic_share_white_24dp, viewPager);
                } else {
                    fragment = DocumentFragment.newInstance(externalServiceCache, teaser, isCurrentItem, parentFragmentClassName, true, R.drawable.ic_share_white_24dp, viewPager);
                }
                return fragment;
            } else {
                // In single-URL mode the one page is always treated as the current item.
                return DocumentFragment.newInstance(externalServiceCache, documentUrl, true, parentFragmentClassName, true, R.drawable.ic_share_white_24dp, viewPager);
            }
        }

        @Override
        public int getCount() {
            // One page for a lone URL, none when the intent supplied neither source.
            if (teasers != null) {
                return teasers.size();
            } else if(documentUrl != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public DisableableViewPager getViewPager() {
        return viewPager;
    }

    public ToolbarManager getToolbarManager() {
        return toolbarManager;
    }
}
