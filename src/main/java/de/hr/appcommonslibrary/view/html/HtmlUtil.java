package de.hr.appcommonslibrary.view.html;

import android.text.Html;
import android.text.Spanned;

/**
 * Only exact lowercase "<li>" and "</li>" are replaced. A tag with attributes or in uppercase is
 * left for Html.fromHtml. Each item becomes a bullet plus three non-breaking spaces and ends with
 * a line break.
 */
public class HtmlUtil {

    /**
     * Wandelt HTML-Code in einen darstellbaren Text um
     *
     * @param html der HTML-Text
     * @return der darstellbare Text
     */
    public static Spanned fromHtml(String html) {

        // Listeneinträge durch Aufzählungszeichen und Zeilenumbrüche ersetzen
        if (html != null) {

            html = html.replace("<li>", "&#8226;" + "&nbsp;&nbsp;&nbsp;");
            html = html.replace("</li>", "<br/>");
        }

        return Html.fromHtml(html != null ? html : "", null, null);
    }
}
