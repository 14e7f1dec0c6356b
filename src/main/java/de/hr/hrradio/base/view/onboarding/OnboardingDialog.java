/*
 * Shows a bottom sheet that walks the user through onboarding pages in a fixed order: the privacy
 * disclaimer, then the station-switch animation. Each page pairs a view with the label the Next
 * button shows while that page is current. Paging is switched off on the pager, and the Next
 * button advances it and relabels itself. On the last page the button dismisses the dialog. The
 * button is tinted with the selected station's link color.
 */
package de.hr.hrradio.base.view.onboarding;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;

import java.util.ArrayList;
import java.util.List;

public class OnboardingDialog extends BottomSheetDialog {

    private static final String LOG_TAG = OnboardingDialog.class.getSimpleName();

    private final Activity activity;
    private DisableableViewPager viewPager;
    private Button nextButton;

    private final List<OnboardingPage> onboardingPages = new ArrayList<>();

    public OnboardingDialog(Activity activity) {
        super(activity, R.style.BottomSheetTheme);
        this.activity = activity;
        init();
    }

    private void init() {
        // Pages must be added before initViewPager and initNextButton, since the adapter and the
        // first button label read this list.
        onboardingPages.add(new OnboardingPage(
                new DsgvoDisclaimerView(getContext()),
                "Akzeptieren und weiter"
        ));
        onboardingPages.add(
                new OnboardingPage(
                        new StationSwitchAnimationView(getContext()),
                        "Weiter"
                )
        );
        initLayout();
        initViewPager();
        initNextButton();
        // With cancel and outside touch disabled and the sheet not hideable, the user's only way
        // out is to step through to the last page.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_onboarding, null);
        setContentView(view);
        // The behavior belongs to the sheet container that wraps the content, so it is looked up
        // from the content view's parent after setContentView has placed the view.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setHideable(false);
        // large peek height so the sheet opens fully expanded
        bottomSheetBehavior.setPeekHeight(DpPixelUtil.dpToPx(1500));
        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.nextButton);
        TabletSupportUtil.setMaxWidthForDialg(this, activity, view);
    }

    private void initViewPager() {
        viewPager.setAdapter(new FirstStartViewPagerAdapter());
        viewPager.setPagingEnabled(false);
    }

    private void initNextButton() {
        nextButton.setText(onboardingPages.get(0).nextButtonText);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNextPage();
            }
        });
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        int color = getContext().getResources().getColor(selectedStation.getLinkColor());
        nextButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * With two pages: on page 0, nextPage is 1, below the count of 2, so the pager moves to page 1
     * and the button reads Weiter. On page 1, nextPage is 2, which is not below 2, so the dialog
     * dismisses. The count comes from the adapter, which mirrors onboardingPages.
     */
    private void toNextPage() {
        int currentPage = viewPager.getCurrentItem();
        int nextPage = currentPage + 1;
        if(nextPage < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(nextPage);
            nextButton.setText(onboardingPages.get(nextPage).nextButtonText);
        } else {
            dismiss();
        }
    }

    class OnboardingPage {
        View view;
        String nextButtonText;

        public OnboardingPage(View view, String nextButtonText) {
            this.view = view;
            this.nextButtonText = nextButtonText;
        }
    }

    /**
     * Returns the same view built in init for a position each time, so each page view is created
     * once and reused.
     */
    class FirstStartViewPagerAdapter extends ExtendedPagerAdapter<View> {

        @Override
        protected View createView(int position, ViewGroup container) {
            return onboardingPages.get(position).view;
        }

        @Override
        public int getCount() {
            return onboardingPages.size();
        }
    }
}
