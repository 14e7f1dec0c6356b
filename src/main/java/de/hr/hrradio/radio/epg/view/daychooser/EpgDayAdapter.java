/*
 * Shows a list of days and tracks which one is selected, binding each row through EpgDayViewHolder
 * with the current station. Tapping a day stores it as selected, reports it to the
 * OnDayChangeListener and rebinds every row so the selection border moves. setDays and setStation
 * both reset the selection to the entry that is today.
 */
package de.hr.hrradio.radio.epg.view.daychooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDayChangeListener {
        void onDayChange(Date date);
    }

    private List<Date> days = new ArrayList<>();

    private OnDayChangeListener onDayChangeListener;

    private Date selectedDate;
    private Station station;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_epg_day, parent, false);
        EpgDayViewHolder epgDayViewHolder =  new EpgDayViewHolder(view);
        epgDayViewHolder.setOnClickListener(new EpgDayViewHolder.OnClickListener() {
            @Override
            public void onClick(Date date) {
                selectedDate = date;
                onDayChangeListener.onDayChange(date);
                // Rebinding all rows is what clears the border on the previously selected day.
                notifyDataSetChanged();
            }
        });

        return epgDayViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Date date = days.get(position);
        // Date.equals compares exact milliseconds. The selection matches because it is taken from
        // this same list, either in setSelectedDateToCurrent or from a bound row's click.
        boolean isSelected = date.equals(selectedDate);
        ((EpgDayViewHolder)holder).bind(date, isSelected, station);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public void setOnDayChangeListener(OnDayChangeListener onDayChangeListener) {
        this.onDayChangeListener = onDayChangeListener;
    }

    public void setDays(List<Date> days) {
        this.days = days;
        setSelectedDateToCurrent();

        // Rows are not rebound before a station exists, because binding reads the station's link
        // colour.
        if (station != null) {
            notifyDataSetChanged();
        }
    }

    public void setStation(Station station) {
        this.station = station;
        setSelectedDateToCurrent();
        notifyDataSetChanged();
    }

    /**
     * Keeps the last entry that is today. If no entry is today, the previous selection is left as
     * it was.
     */
    private void setSelectedDateToCurrent() {
        for (Date day : days) {
            if (DateUtil.isToday(day)) {
                selectedDate = day;
            }
        }
    }
}
