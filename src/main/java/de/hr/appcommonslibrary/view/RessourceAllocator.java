package de.hr.appcommonslibrary.view;

/**
 * A view holding resources (players, web views) that must be released with its page.
 */
public interface RessourceAllocator {

    void releaseRessources();
}
