/*
 * Stand-in: ExoPlayer 2.9's SimpleExoPlayerView, which the served ExoPlayer 2.14.2 has under the name PlayerView
 * (see README, "Stand-ins").
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
