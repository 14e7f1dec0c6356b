package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

/**
 * Told when a web content view starts or stops scrolling by itself.
 */
public interface WebContentViewListener {

    void scrollableContentStateChanged(WebContentView webContentView);
}
