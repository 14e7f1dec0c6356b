/*
 * Declares three callbacks, each receiving the VideoView concerned.
 */
package de.hr.appcommonslibrary.mediaplayer;

public interface VideoListener {

    void videoStarted(VideoView videoView);

    void videoStoped(VideoView videoView);

    void prepareStarted(VideoView videoView);
}
