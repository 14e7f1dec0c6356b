/*
 * Builds one station's round player tile. The constructor stores the station, inflates the shared
 * mini-player layout and lets the subclass bind its own views through initSpecialFeatures. It then
 * paints the logo area in the station's primary logo color and loads the logo and program-selector
 * drawables. The showAs methods switch the tile between the three State values, setting logo
 * visibility and whether accessibility services see the tile. Setting layout params resizes the
 * content to the new height and rounds the card's ends.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.RoundedCornerView;
import de.hr.hrradio.commons.uicommons.util.AnimationUtil;

public abstract class MiniPlayerView extends CardView {

    /**
     * An instance field, not a static one; subclasses log under it too, and it always holds the
     * base class's simple name.
     */
    String LOG_TAG = MiniPlayerView.class.getSimpleName();

    /**
     * MINI shows the full tile, SELECTED_SIBLING keeps only the logo visible and SIBLING hides the
     * logo as well; state stays null until a showAs method runs.
     */
    enum State {
        MINI, SELECTED_SIBLING, SIBLING
    }


    protected Station station;
    protected State state;
    protected ImageView stationLogo;
    protected ImageView programSelectorIcon;
    protected ConstraintLayout container;
    protected RoundedCornerView stationLogoArea;

    public MiniPlayerView(Context context, Station station) {
        super(context);
        this.station = station;
        init();
    }

    /**
     * Runs inside the base constructor, so initSpecialFeatures is called before any subclass field
     * initializer or constructor body has run. Inflation must come first because every later step
     * looks up views with findViewById.
     */
    private void init() {
        initBaseLayout();
        initSpecialFeatures();
        initStationLogo();
        initProgramSelectorIcon();
        setCardElevation(0);
    }

    private void initBaseLayout() {
        this.addView(LayoutInflater.from(getContext()).inflate(R.layout.view_miniplayer, this, false));

        container = findViewById(R.id.container);
        stationLogoArea = findViewById(R.id.stationLogoArea);
        stationLogo = findViewById(R.id.stationLogo);
        programSelectorIcon = findViewById(R.id.programSelectorIcon);
    }

    private void initStationLogo() {
        stationLogoArea.setBackgroundColor(getContext().getResources().getColor(station.getPrimaryLogoColor()));
        stationLogo.setImageDrawable(getResources().getDrawable(station.getLogoResId()));
    }

    private void initProgramSelectorIcon() {
        programSelectorIcon.setImageDrawable(getResources().getDrawable(station.getProgramSelectorIconResId()));
    }

    public void showAsMiniPlayer() {
        this.state = State.MINI;
        stationLogo.setVisibility(View.VISIBLE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void showAsSelectedSibling() {
        this.state = State.SELECTED_SIBLING;
        stationLogo.setVisibility(View.VISIBLE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void showAsSibling() {
        this.state = State.SIBLING;
        stationLogo.setVisibility(View.GONE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Fades the selector icon in and animates the logo area from the primary logo color to the
     * link color; hideProgramSelectorIcon reverts both at once, without animation.
     */
    public void showProgramSelectorIcon(){
        AnimationUtil.fadeIn(programSelectorIcon, 600, 100);
        int toColor = getContext().getResources().getColor(station.getLinkColor());
        int fromColor = getContext().getResources().getColor(station.getPrimaryLogoColor());

        AnimationUtil.animateBackground(stationLogoArea, fromColor, toColor,600);
    }

    public void hideProgramSelectorIcon(){
        programSelectorIcon.setVisibility(View.GONE);
        stationLogoArea.setBackgroundColor(getContext().getResources().getColor(station.getPrimaryLogoColor()));
    }

    public Station getStation() {
        return station;
    }

    public State getState() {
        return state;
    }

    public ImageView getStationLogo() {
        return stationLogo;
    }

    /**
     * Uses the new height as the one size for the logo width, the container height and the corner
     * radius. For example, height 120 gives a 120-wide logo, a 120-high container and radius 60,
     * and height 121 also gives radius 60 through integer division. Null params reach only the
     * card itself.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if(layoutParams != null) {
            int size = layoutParams.height;
            stationLogo.getLayoutParams().width = size;
            container.getLayoutParams().height = size;

            this.setRadius(size/2); //set rounded circle corner radius to half of the height
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    /**
     * Redirected to the inner container, so only the content area is tinted and the card keeps its
     * own background.
     */
    @Override
    public void setBackgroundColor(int color){
        container.setBackgroundColor(color);
    }



    protected abstract void initSpecialFeatures();

    public abstract void releaseRessources();
}
