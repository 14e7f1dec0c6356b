/*
 * Displays one day cell: "Heute" for today, otherwise a two-letter German weekday and the day and
 * month. The cell is tinted with the bound station's colour and gets a 3 dp border when selected.
 * A click on the card reports the date from the most recent bind to the adapter's listener.
 */
package de.hr.hrradio.radio.epg.view.daychooser;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpgDayViewHolder extends RecyclerView.ViewHolder {

    interface OnClickListener {
        void onClick(Date date);
    }

    private final DpPixelUtil dpPixelUtil;
    private final Context context;

    private View background;

    private MaterialCardView cardView;

    private TextView dayTextView;
    private TextView dateTextView;

    /**
     * Updated on every bind, so a click on a recycled cell reports the day now shown.
     */
    private Date clickedDay;

    private EpgDayViewHolder.OnClickListener onClickListener;

    public EpgDayViewHolder(View itemView) {
        super(itemView);
        dpPixelUtil = new DpPixelUtil(itemView.getContext());
        context = itemView.getContext();

        initLayout(itemView);
        initCardView();
    }

    private void initLayout(View view) {
        background = view.findViewById(R.id.background);
        dayTextView = view.findViewById(R.id.dayTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        cardView = view.findViewById(R.id.dayCardView);
    }

    private void initCardView() {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are dropped.
                if (onClickListener != null) {
                    onClickListener.onClick(clickedDay);
                }
            }
        });
    }

    public void bind(Date date, boolean isSelected, Station station) {
        clickedDay = date;

        adjustBackground(station);
        adjustBorder(isSelected);
        bindDate(date);
    }

    private void adjustBackground(Station station) {
        // Farbe des Senders ermitteln
        int color = context.getResources().getColor(station.getLinkColor());

        // Transparenz anpassen und als Hintergrundfarbe setzen
        background.setBackgroundColor(ColorUtil.adjustAlpha(color, 0.16f));
    }

    private void adjustBorder(boolean isSelected) {
        if (isSelected) {
            // The border colour comes from the manager's selected station, not from the station
            // passed to bind.
            Station station = RadioStationManager.getInstance().getSelectedStation();

            int color = context.getResources().getColor(station.getLinkColor());
            cardView.setStrokeWidth(dpPixelUtil.dpToPx(3));
            cardView.setStrokeColor(color);

        } else {
            // A zero width removes the border that a recycled cell may still carry from an earlier
            // selected day.
            cardView.setStrokeWidth(0);
        }
    }

    private void bindDate(Date date) {
        // Locale.GERMANY yields German weekday abbreviations regardless of the device language.
        SimpleDateFormat weekdayDateFormat = new SimpleDateFormat("E", Locale.GERMANY);
        String weekday = weekdayDateFormat.format(date);

        // Two-digit day and month separated by a dot, with no year.
        SimpleDateFormat dayMonthDateFormat = new SimpleDateFormat("dd.MM", Locale.GERMANY);
        String dayMonth = dayMonthDateFormat.format(date);

        if (DateUtil.isToday(date)) {
            dayTextView.setText("Heute");
            // GONE collapses the date line for today; the other branch restores it for recycled
            // cells.
            dateTextView.setVisibility(View.GONE);

        } else {
            // Keeps only the first two characters, dropping any trailing period of the short form.
            dayTextView.setText(weekday.substring(0, 2)); // Fr, Sa, ...
            dateTextView.setText(dayMonth);
            dateTextView.setVisibility(View.VISIBLE);

        }
    }

    public void setOnClickListener(EpgDayViewHolder.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
