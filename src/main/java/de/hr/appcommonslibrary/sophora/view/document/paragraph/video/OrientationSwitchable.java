package de.hr.appcommonslibrary.sophora.view.document.paragraph.video;

/**
 * Interface should be implemented on views extending {@link de.hr.appcommonslibrary.view.LayoutRessourceView}
 * to be able for being switched between portrait and landscape mode after scree rotation.
 */
public interface OrientationSwitchable {

    /**
     * Check if the view is in landscape mode
     *
     * @return true if the view is in landscape mode
     */
    boolean isLandscape();

    /**
     * Check if the view should be in portrait mode
     *
     * @return true if the view is in portrait mode
     */
    boolean isPortrait();

    /**
     * Ensure the view should switch into landscape mode
     */
    void switchToLandscape();

    /**
     * Ensure the view should switch into portrait mode
     */
    void switchToPortrait();

}
