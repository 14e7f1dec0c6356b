package de.hr.appcommonslibrary.sophora.view.documentweb;

/**
 * listener for document web view events like media playback
 */
public interface DocumentWebViewListener {

    /**
     * called when document web views hosted video starts playing
     */
    public void onMediaPlayback();

}
