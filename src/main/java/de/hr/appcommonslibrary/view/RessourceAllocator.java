package de.hr.appcommonslibrary.view;

/**
 * A view holding resources (players, web views) that are paused and released with its page.
 */
public interface RessourceAllocator {

    void pauseRessources();

    void releaseRessources();
}
