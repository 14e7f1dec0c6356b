package de.hr.appcommonslibrary.view;

/**
 * Shows that content is being prepared for sharing.
 */
public interface ShareProgressDisplayable {

    void showShareProgress();
}
