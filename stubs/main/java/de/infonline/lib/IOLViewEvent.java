/*
 * Stand-in: a page-view event of the INFOnline measurement library (de.infonline.lib), which is not served by any
 * registry. It only carries what the app gives it. See IOLSession and README, "Stand-ins".
 */
package de.infonline.lib;

public class IOLViewEvent {

    public enum IOLViewEventType {
        Appeared
    }

    private final IOLViewEventType type;
    private final String category;
    private final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "view " + type + " category=" + category + " comment=" + comment;
    }
}
