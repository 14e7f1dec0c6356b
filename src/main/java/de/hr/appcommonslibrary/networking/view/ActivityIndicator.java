package de.hr.appcommonslibrary.networking.view;

/**
 * Something that shows that data are being loaded.
 */
public interface ActivityIndicator {

    void showActivityIndicator();

    void dismissActivityIndicator();

    boolean isActivityIndicatorVisible();
}
