package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls as a marquee once it has been shown for a while.
 */
public class TickerTextView extends AppCompatTextView {

    private final Runnable startMarquee = new Runnable() {
        @Override
        public void run() {
            setSelected(true);
        }
    };

    public TickerTextView(Context context) {
        super(context);
        init();
    }

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** Starts scrolling after the given delay, unless stopMarquee is called before. */
    public void startMarquee(int delayMs) {
        removeCallbacks(startMarquee);
        postDelayed(startMarquee, delayMs);
    }

    public void stopMarquee() {
        removeCallbacks(startMarquee);
        setSelected(false);
    }
}
