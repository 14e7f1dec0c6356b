package de.hr.appcommonslibrary.image;

/**
 * Told whether an image reached its view.
 */
public interface ImageLoadCallback {

    void onSuccess();

    void onError();
}
