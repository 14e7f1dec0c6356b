package de.hr.appcommonslibrary.sophora.view.document;

/**
 * A closed range of the scroll content, from low to high, that belongs to the paragraph box with
 * the given client id. While active, touches inside it go to the web content, not the scroll view.
 */
public class Range<T> {

    private final T low;
    private final T high;
    private final String clientId;
    private boolean active;

    public Range(T low, T high, String clientId) {
        this.low = low;
        this.high = high;
        this.clientId = clientId;
    }

    public T getLow() {
        return low;
    }

    public T getHigh() {
        return high;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
