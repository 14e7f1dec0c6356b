/*
 * Shows a horizontal strip of thirteen days, from six days back to six days ahead, created once at
 * construction and handed to EpgDayAdapter. setStation recolours the rows and then centres today.
 * Centering first jumps to the start, then after 100 ms scrolls by a computed pixel offset. A flag
 * blocks a new centering while one is pending.
 */
package de.hr.hrradio.radio.epg.view.daychooser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.NestedRecyclerView;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EpgDayChooserView extends LayoutRessourceView {

    private DpPixelUtil dpPixelUtil;

    private NestedRecyclerView recyclerView;
    private EpgDayAdapter epgDayAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Six days on each side of today. The centering math also uses this as the number of items
     * left of today.
     */
    private final int numberOfExtraDays = 6;

    private int edgePadding = 0;

    /**
     * True from the jump to the start until the delayed scroll has run.
     */
    private boolean isCentering = false;

    public EpgDayChooserView(Context context) {
        super(context);
        init();
    }

    public EpgDayChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgDayChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        // The pixel helper must exist before this, and the padding must be computed before
        // initRecyclerView applies it.
        edgePadding = dpPixelUtil.dpToPx(25);

        initLayout();
        initRecyclerView();

        List<Date> dates = createDays();
        // No station is set yet, so the adapter only picks today as selected and does not rebind.
        epgDayAdapter.setDays(dates);
    }

    private List<Date> createDays() {
        List<Date> days = new ArrayList<>();

        // Tage von heute - numberOfExtraDays bis heute + numberOfExtraDays
        for (int i = -numberOfExtraDays; i <= numberOfExtraDays; i++) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.add(Calendar.DATE, i);
            days.add(calendar.getTime());
        }
        return days;
    }

    private void initLayout() {
        recyclerView = findViewById(R.id.dayRecyclerView);
    }

    private void initRecyclerView() {
        recyclerView.setPadding(edgePadding, 0, edgePadding, 0);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        epgDayAdapter = new EpgDayAdapter();
        recyclerView.setAdapter(epgDayAdapter);
    }

    public void setOnDayChangeListener(EpgDayAdapter.OnDayChangeListener onDayChangeListener) {
        epgDayAdapter.setOnDayChangeListener(onDayChangeListener);
    }

    public void setStation(Station station) {
        epgDayAdapter.setStation(station);

        // Heutigen Tag in die Mitte scrollen
        centerTodayInScrollArea();
    }

    public void centerTodayInScrollArea() {
        if (!isCentering) {
            isCentering = true;
            // Starting from position 0 makes the later scrollBy offset absolute from the left end.
            layoutManager.scrollToPosition(0);

            // Verzögert ausführen, nachdem an den Anfang gescrollt wurde
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrollt so weit, dass der heutige Tag in der Mitte der sichtbaren Fläche steht

                    int itemWidth = dpPixelUtil.dpToPx(50);
                    int itemSpacing = dpPixelUtil.dpToPx(6);
                    // Each of the six earlier items takes 50 + 2·6 = 62 dp, or 372 dp in all.
                    // Adding 25 dp padding and 6 dp spacing gives 403 dp to today's left edge.
                    int allItemsWidth = (itemWidth + 2 * itemSpacing) * numberOfExtraDays;
                    int allItemsWidthWithPadding = allItemsWidth + edgePadding + itemSpacing;

                    // Subtracts half the inner width and adds half an item. At 1 px per dp and a
                    // 360 px inner width: 403 − 180 + 25 = 248 px.
                    double weirdOffsetCorrection = (allItemsWidthWithPadding
                            - (getWidth() - (getPaddingLeft() + getPaddingRight())) / 2f)
                            + (itemWidth / 2);
                    // The fractional part is truncated toward zero.
                    int padding = (int)weirdOffsetCorrection;
                    recyclerView.scrollBy(padding, 0);

                    // Cleared only here, so a call made during the 100 ms wait is ignored rather
                    // than queued.
                    isCentering = false;
                }
            }, 100);
        }
    }

    public void setParentViewPager(DisableableViewPager parentViewPager) {
        recyclerView.setParentViewPager(parentViewPager);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_epg_day_chooser;
    }
}
