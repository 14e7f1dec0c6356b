package de.hr.appcommonslibrary.view;

/**
 * A view whose images are loaded on demand.
 */
public interface ImageContainer {

    void loadImages();
}
