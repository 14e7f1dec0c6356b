package de.hr.hrradio.programdial.view;

/**
 * Told when the mini player is tapped and when the dial opens or closes.
 */
public interface ProgramDialListener {

    void miniPlayerClicked();

    void dialStateChanged(ProgramDial.State state);
}
