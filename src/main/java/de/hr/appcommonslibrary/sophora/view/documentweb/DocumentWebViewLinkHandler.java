package de.hr.appcommonslibrary.sophora.view.documentweb;

/**
 * Interface to delegate links for further handling by the assigned classes
 */
public interface DocumentWebViewLinkHandler
{
    /**
     * Delegates the clicked URL for further handling
     *
     * @param externalLink the url of the clicked link
     * @param webviewUrl   the webview url of the link, or null if there is none
     */
    void handleLink(String externalLink, String webviewUrl);
}
