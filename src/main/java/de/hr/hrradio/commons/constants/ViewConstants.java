package de.hr.hrradio.commons.constants;

public class ViewConstants {

    /** Minutes after which a screen's loaded data count as stale and are reloaded. */
    public static final int DATA_STALE_LIMIT_IN_MIN = 15;

    /** Bottom padding of lists, so that their last rows clear the station dial and mini player. */
    public static final int BOTTOM_PADDING_FOR_CONTROLS_DP = 150;
}
