package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;

/**
 * Geometry for the program dial and the mini player row below it. Y values from this class count
 * upward from the bottom edge of viewContainer, not downward from the top. Every value is derived
 * from the container width, which is 0 until the view is laid out.
 */
public class ProgramDialMathUtil {

    private final Context context;
    public int miniPlayerWidthSmartphone = DpPixelUtil.dpToPx(200);
    public int miniPlayerHeight = DpPixelUtil.dpToPx(50);
    public int siblingDiameterOnClosedDial = DpPixelUtil.dpToPx(8);
    public int siblingDiameterOnOpenedDial = DpPixelUtil.dpToPx(16);
    public int selectedSiblingDiameterOnOpenedDial = DpPixelUtil.dpToPx(47);
    public int globalBottomPadding = DpPixelUtil.dpToPx(20);
    public static double ANGLE_GAP = 15;
    public static int MAX_WIDTH_DP = 500;

    /*
     * gets initialized on creation and loaded correctly when view hierarchy is completely drawn.
     * See {@link #initGeometricProperties} for implementation
     */
    private float radius;
    private double distanceToTabbar;
    private float availableWidthInPx;
    private float windowWidthInPx;
    private int programDialDiameter; // diameter = radius * 2
    private float distanceFromCircleCenterToViewBottom;
    /**
     * this angle represents an absolute angle beginning from zero degrees in absolute x axis unit
     * direction its center is expected to be calculated from this view's center
     */
    private double centerAngle = 90d; /* start drawing at 90 degrees (above) */
    private final View viewContainer;
    private boolean reducedModeIsActive = false;

    public ProgramDialMathUtil(final Context context, View viewContainer) {
        this.context = context;
        this.viewContainer = viewContainer;
        // If the container is not laid out yet, its width is 0 and every derived value stays 0
        // until initGeometricProperties is called again.
        initGeometricProperties();
        reducedModeIsActive = TabletSupportUtil.reducedModeIsActive(context);
    }

    /**
     * Has to be called, when view hierarchy is completely inflate to get width of content view, in
     * which ProgramDial ranges
     */
    public void initGeometricProperties() {
        windowWidthInPx = viewContainer.getWidth();
        // Caps the usable width at MAX_WIDTH_DP so the dial does not grow without limit on wide
        // screens.
        availableWidthInPx = Math.min(windowWidthInPx, DpPixelUtil.dpToPx(MAX_WIDTH_DP));
        // The circle is 8.5% wider than the available width. Example: 400 px available gives
        // diameter 434, distanceToTabbar about 131.9, radius 217 and a center about 85.1 px below
        // the view bottom.
        programDialDiameter = (int) (1.085 * availableWidthInPx);
        distanceToTabbar = programDialDiameter / 3.29;
        // This is integer division, so an odd diameter drops the half pixel (435 gives 217).
        radius = programDialDiameter / 2;
        distanceFromCircleCenterToViewBottom = (float) (radius - distanceToTabbar);
        /*
         * take 75% of availableWidth as playerWidth on smartphones
         */
        miniPlayerWidthSmartphone = (int) (0.75 * availableWidthInPx);
    }

    /**
     * Used to position the bottom Preview of several stations. Independent from programDial
     * position
     */
    public ProgramDial.Bounds calculatePlayerPositionOnBottomLine(final Station station) {
        int playerPositionRelativeToSelectedStation = RadioStationManager.getInstance()
                .getDifferenceToSelectedStation(station);
        ProgramDial.Bounds playerOnBottomLineBounds = new ProgramDial.Bounds();
        float leftLimitOfBottomView = (windowWidthInPx / 2f)
                - (miniPlayerWidthSmartphone / 2);
        float rightLimitOfBottomView = (windowWidthInPx / 2f)
                + (miniPlayerWidthSmartphone / 2);
        // In reduced mode the selected player is a square miniPlayerHeight wide, centered in the
        // window.
        if (reducedModeIsActive) {
            leftLimitOfBottomView = (windowWidthInPx / 2f) - (miniPlayerHeight / 2);
            rightLimitOfBottomView = (windowWidthInPx / 2f) + (miniPlayerHeight / 2);
        }
        final int distanceBetweenPositions = DpPixelUtil.dpToPx(10);
        // Siblings to the left step one dot diameter plus 10dp per position, counted from the
        // player's left edge. Example with 8 px dots and 10 px gaps: -1 gives left-18 and -2 gives
        // left-36.
        if (playerPositionRelativeToSelectedStation < 0) {
            playerOnBottomLineBounds.x = (int) (leftLimitOfBottomView
                    + playerPositionRelativeToSelectedStation
                    * (siblingDiameterOnClosedDial + distanceBetweenPositions));
            // Centers the dot vertically on the mini player.
            playerOnBottomLineBounds.y = globalBottomPadding + (miniPlayerHeight / 2)
                    - (siblingDiameterOnClosedDial / 2);
            playerOnBottomLineBounds.width = 0;
            playerOnBottomLineBounds.height = 0;
        } else if (playerPositionRelativeToSelectedStation > 0) {
            // The first right sibling starts one gap after the player's right edge. Example with 8
            // px dots and 10 px gaps: 1 gives right+10 and 2 gives right+28.
            playerOnBottomLineBounds.x = (int) (rightLimitOfBottomView
                    + distanceBetweenPositions * playerPositionRelativeToSelectedStation
                    + (playerPositionRelativeToSelectedStation - 1)
                    * siblingDiameterOnClosedDial);
            playerOnBottomLineBounds.y = globalBottomPadding + (miniPlayerHeight / 2)
                    - (siblingDiameterOnClosedDial / 2);
            playerOnBottomLineBounds.width = 0;
            playerOnBottomLineBounds.height = 0;
        } else if (playerPositionRelativeToSelectedStation == 0) {
            playerOnBottomLineBounds.x = (int) leftLimitOfBottomView;
            playerOnBottomLineBounds.y = globalBottomPadding;
            if (reducedModeIsActive) {
                playerOnBottomLineBounds.width = miniPlayerHeight;
                playerOnBottomLineBounds.height = miniPlayerHeight;
            } else {
                playerOnBottomLineBounds.width = miniPlayerWidthSmartphone;
                playerOnBottomLineBounds.height = miniPlayerHeight;
            }
        }
        return playerOnBottomLineBounds;
    }

    /**
     * Used to position small siblings on programDialOnscreen. They need to hierarchically fit into
     * the visual hierarchy
     */
    public ProgramDial.Bounds calculatePlayerPositionOnProgramDial(final Station station) {
        ProgramDial.Bounds playerOnProgramDialBounds = new ProgramDial.Bounds();
        int stationIndexInList = RadioStationManager.getInstance()
                .getDifferenceToSelectedStation(station);
        // This is 0 when the dial is rotated so this station sits on top, which happens when
        // centerAngle equals 90 + index * ANGLE_GAP. Example: centerAngle 90 and index 1 give 15.
        double anglePlayerDiffToCircleCenter = 90d + (stationIndexInList * ANGLE_GAP)
                - this.centerAngle;
        double animationProgressProperty = 0d;
        /*
         * scale up to selectedSiblingDiameterOnOpenedDialDP in ANGLE_GAP range
         */
        if (Math.abs(anglePlayerDiffToCircleCenter) <= ANGLE_GAP) {
            animationProgressProperty = (selectedSiblingDiameterOnOpenedDial
                    - siblingDiameterOnOpenedDial) * (1 - Math.abs(anglePlayerDiffToCircleCenter)
                    / ANGLE_GAP);
        }
        playerOnProgramDialBounds.width = (int) (siblingDiameterOnOpenedDial
                + animationProgressProperty);
        playerOnProgramDialBounds.height = (int) (siblingDiameterOnOpenedDial
                + animationProgressProperty);
        int transformedStationIndex = stationIndexInList
                * -1; /* mirrors the station order so left and right side of the dial match */
        final double playerAngle = this.centerAngle + transformedStationIndex * ProgramDialMathUtil.ANGLE_GAP;
        Point relativePlayerPositionOnDial = calculatePositionOnProgramDial(playerAngle);

        // Shifts the bounds so the point is their center.
        playerOnProgramDialBounds.x = relativePlayerPositionOnDial.x
                - (playerOnProgramDialBounds.width / 2);
        playerOnProgramDialBounds.y = relativePlayerPositionOnDial.y
                - (playerOnProgramDialBounds.height / 2);
        return playerOnProgramDialBounds;
    }

    /**
     * calculates the position of a station relative to its center on program dial
     */
    public Point calculatePositionOnProgramDial(final double stationAngle) {
        // Stations sit 25dp inside the circle's edge.
        int paddingFromCircleBorder = DpPixelUtil.dpToPx(25);
        Point pointOnCircle = new Point();
        double xStation = Math.cos(Math.toRadians(stationAngle)) * (radius - paddingFromCircleBorder);
        double yStation = Math.sin(Math.toRadians(stationAngle)) * (radius - paddingFromCircleBorder);
        // The offset places the circle center at windowWidth / 2, because radius is half the
        // diameter. The int cast on xStation truncates toward zero before the offset is added.
        pointOnCircle.x = (int) ((int) xStation
                + (radius - ((programDialDiameter - windowWidthInPx) / 2)));
        // Height above the view bottom, since the circle center lies
        // distanceFromCircleCenterToViewBottom below it.
        pointOnCircle.y = (int) ((int) yStation - distanceFromCircleCenterToViewBottom);
        return pointOnCircle;
    }

    /**
     * calculates the angle in a circle diagram for a point with absolute coordinates
     *
     * @param x absolute touch location
     * @param y absolute touch location
     * @return the angle in degrees
     */
    public double calculateAngleRelativeToCircleCenter(double x, double y) {
        // diffX is positive left of the center. diffY is the height above the circle center, which
        // is positive for any touch inside the view.
        double centerPositionX = windowWidthInPx / 2f;
        double diffX = centerPositionX - x;
        double posYReverse = viewContainer.getHeight() - y;
        double diffY = posYReverse + distanceFromCircleCenterToViewBottom;
        // atan returns -90..90 degrees and negatives are moved up by 180, so the result is in
        // 0..180. A touch exactly at center x divides by zero, which gives infinity and so 90
        // degrees.
        double rad = Math.atan(diffY / diffX);
        double deg = Math.toDegrees(rad);
        if (deg < 0) {
            deg = deg + 180;
        }
        return deg;
    }

    /**
     * represents a rotated range based on calculateAngleRelativeToCircleCenter to be able to match
     * these ranges with {@link #calculateAngleRelativeToCircleCenter}
     *
     * @param stationIndex to determine valid range
     * @return a range around a stations center dependent on this view's circle center ranging
     * ProgramDialMathUtil.ANGLE_GAP/2 degree in each direction from station's center
     */
    public ProgramDial.AngleRange calculateAngleRangeRelativeToSelectedStation(final int stationIndex) {
        int stationPlayerPositionDiff = RadioStationManager.getInstance()
                .getDifferenceToSelectedStation(stationIndex);
        double angleRangeWidth = ProgramDialMathUtil.ANGLE_GAP;
        // Ranges are ANGLE_GAP wide and centered on diff * ANGLE_GAP. Example: diff 0 gives [-7.5,
        // 7.5] and diff 1 gives [7.5, 22.5], so neighbouring ranges share their borders.
        double startAngle = 0 + ((stationPlayerPositionDiff - 1) * angleRangeWidth)
                + (angleRangeWidth / 2);
        double endAngle = 0 + ((stationPlayerPositionDiff) * angleRangeWidth) + (angleRangeWidth / 2);
        return new ProgramDial.AngleRange(startAngle, endAngle);
    }

    /**
     * @param absoluteAngleDegree corresponds to absolute touch locations
     * @return the station that touch has been made in
     */
    public Integer calculateStationIndexForAngleMovement(double absoluteAngleDegree) {
        // The first station in list order whose range matches wins. Returns null when no range
        // matches.
        for (Station station : RadioStationManager.getInstance().getStations()) {
            ProgramDial.AngleRange rangeRelativeToSelectedStation = calculateAngleRangeRelativeToSelectedStation(
                    RadioStationManager.getInstance().getStationIndex(station));
            if (rangeRelativeToSelectedStation.isInRange(absoluteAngleDegree)) {
                return RadioStationManager.getInstance().getStationIndex(station);
            }
        }
        return null;
    }

    /**
     * @param angleFromTouchContact corresponds to absolute touch locations
     * @return the offset position of the touch location to scroll the view to snap to this point
     * then
     */
    public double calculateAngleOffsetToSnapPoint(double angleFromTouchContact) {
        Integer touchedStationIndex = calculateStationIndexForAngleMovement(angleFromTouchContact);
        if (touchedStationIndex != null) {
            ProgramDial.AngleRange angleRangeRelativeToSelectedStation = calculateAngleRangeRelativeToSelectedStation(
                    touchedStationIndex);
            // Range midpoint is diff * ANGLE_GAP. Example: a touch at 10 inside [7.5, 22.5] gives
            // 10 - 15 = -5.
            double angleOffsetFromTouchToStationCenteringPosition =
                    (angleFromTouchContact - ((angleRangeRelativeToSelectedStation.endAngle + angleRangeRelativeToSelectedStation.startAngle) / 2));
            return angleOffsetFromTouchToStationCenteringPosition;
        } else {
            // A touch outside every station range needs no snapping.
            return 0;
        }
    }

    public double getCenterAngle() {
        return centerAngle;
    }

    public void setCenterAngle(double centerAngle) {
        this.centerAngle = centerAngle;
    }

    public void resetCenterAngle() {
        setCenterAngle(90d);
    }

    public int getProgramDialDiameter() {
        return programDialDiameter;
    }

    public float getRadius() {
        return radius;
    }

    public double getDistanceToTabbar() {
        return distanceToTabbar;
    }

}
