package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.view.View;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * The station chip of the reduced (tablet) dial: the station logo and the program-selector icon,
 * without playback controls.
 */
public class ProgramSelectorView extends MiniPlayerView {

    public ProgramSelectorView(Context context, Station station) {
        super(context, station);
        setBackgroundColor(getContext().getResources().getColor(station.getLinkColor()));
    }

    @Override
    protected void initSpecialFeatures() {
        findViewById(R.id.playPauseIcon).setVisibility(View.GONE);
        findViewById(R.id.playLiveIcon).setVisibility(View.GONE);
        findViewById(R.id.currentTitle).setVisibility(View.GONE);
        findViewById(R.id.currentArtist).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void releaseRessources() {
        // Registers no listeners.
    }
}
