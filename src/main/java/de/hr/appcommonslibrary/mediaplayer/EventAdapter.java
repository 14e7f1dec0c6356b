package de.hr.appcommonslibrary.mediaplayer;

import com.google.android.exoplayer2.Player;

/**
 * A player listener that ignores every event; subclasses override the ones they need.
 */
public abstract class EventAdapter implements Player.EventListener {
}
