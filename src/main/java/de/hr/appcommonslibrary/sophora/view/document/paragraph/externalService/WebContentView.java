package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

/**
 * A view showing web content that may scroll by itself; a parent pager leaves horizontal drags to
 * it while it does.
 */
public interface WebContentView {

    boolean isWebContentScrollable();

    void setWebContentViewListener(WebContentViewListener webContentViewListener);
}
