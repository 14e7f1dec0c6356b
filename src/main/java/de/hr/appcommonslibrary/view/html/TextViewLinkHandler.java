package de.hr.appcommonslibrary.view.html;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Ermöglicht das Erkennen von Klick-Events auf HTML-Links, bspw. innerhalb einer TextView.
 */
public abstract class TextViewLinkHandler extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        // Touch auf einen Link erkennen
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Converts the touch point to layout coordinates: subtract padding, then add scroll.
            // Example: a tap at y=50 with 10 px padding and 100 px scrolled reads layout y=140.
            int tmp_x = (int) event.getX();
            int tmp_y = (int) event.getY();

            // Padding abziehen und Scroll-Position berücksichtigen
            tmp_x -= widget.getTotalPaddingLeft();
            tmp_y -= widget.getTotalPaddingTop();

            tmp_x += widget.getScrollX();
            tmp_y += widget.getScrollY();

            // wir ermitteln erst die Zeile, dann den Charakter innerhalb der Zeile, auf den geklickt wurde
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(tmp_y);
            // This gives the nearest offset, so a tap beyond the end of a line maps to that line's
            // last character.
            int off = layout.getOffsetForHorizontal(line, tmp_x);

            // Finally, wir ermitteln die Links unter dem betroffenen Zeichen
            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
            // Only the first span at that offset is reported when links overlap.
            if (links.length != 0) {

                URLSpan link = links[0];
                String url = link.getURL();
                onLinkClick(url);
            }

            // Every ACTION_UP is consumed, even with no link under it, so super never handles it
            // and URLSpan.onClick never fires. Other actions go to super.
            return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }


    /**
     * Method to be overridden for clicks on links
     */
    public abstract void onLinkClick(String url);
}
