/*
 * Flattens a list of teaser groups into RecyclerView rows: optional group headers, a big teaser at
 * the start of certain groups, and small teasers for the rest. setData rebuilds the flat list and
 * refreshes every row. getItemViewType picks each row's kind from its item, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Clicks from both teaser holders go
 * through delegateOnClickEvent to one listener. The station and fallback image id are shared by
 * all rows and are read at bind time.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each item is either a header, with headerTitle set, or a teaser, because each AdapterItem
     * constructor sets only one of them.
     */
    private List<AdapterItem> adapterItems = new ArrayList<>();

    // inject referenced objects
    private TeaserListView.OnClickListener onClickListener;

    private final Context context;
    private Station station;
    /**
     * May be null; rows whose teaser has no image then receive a null resource id.
     */
    private Integer fallbackTeaserImgResId;

    public TeaserListAdapter(Context context) {
        this(context, null);
    }

    public TeaserListAdapter(Context context, Integer fallbackTeaserImgResId) {
        this.context = context;
        this.fallbackTeaserImgResId = fallbackTeaserImgResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ViewType.HEADER:
                holder = createTeaserHeaderViewHolder(parent);
                break;

            case ViewType.BIG_TEASER:
                holder = createBigTeaserViewHolder(parent);
                break;

            case ViewType.SMALL_TEASER:
                holder = createSmallTeaserViewHolder(parent);
                break;
        }

        return holder;
    }

    private TeaserHeaderViewHolder createTeaserHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_teaser_header, parent, false);

        return new TeaserHeaderViewHolder(view);
    }

    private BigTeaserViewHolder createBigTeaserViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_teaser_big, parent, false);

        BigTeaserViewHolder holder = new BigTeaserViewHolder(context, view);

        // Holders forward to delegateOnClickEvent rather than capturing the listener, so a
        // listener set later still reaches holders created earlier.
        holder.setOnClickListener(new BigTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(TeaserBase teaser) {
                delegateOnClickEvent(teaser);
            }
        });

        return holder;
    }

    private SmallTeaserViewHolder createSmallTeaserViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_teaser_small, parent, false);

        SmallTeaserViewHolder holder = new SmallTeaserViewHolder(context, view);

        holder.setOnClickListener(new SmallTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(TeaserBase teaser) {
                delegateOnClickEvent(teaser);
            }
        });

        return holder;
    }

    private void delegateOnClickEvent(TeaserBase teaser) {
        if (onClickListener != null) {
            onClickListener.onClick(teaser);
        }
    }

    /**
     * Every bind, including binds caused by scrolling, first stops the shared preview player, so a
     * running preview ends whenever any row is bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // stop any playing video if we actualize teasers in our list
        TeaserPreviewPlayUtil.getInstance().stopPlaying();

        AdapterItem adapterItem = adapterItems.get(position);


        // The kind is matched by holder class, which agrees with getItemViewType because
        // onCreateViewHolder built the holder for that type.
        if (viewHolder instanceof TeaserHeaderViewHolder) {
            ((TeaserHeaderViewHolder) viewHolder).bind(adapterItem.headerTitle);
        }

        if (viewHolder instanceof BigTeaserViewHolder) {
            ((BigTeaserViewHolder) viewHolder).bind(adapterItem.teaserBase, station, fallbackTeaserImgResId);
        }

        if (viewHolder instanceof SmallTeaserViewHolder) {
            ((SmallTeaserViewHolder) viewHolder).bind(adapterItem.teaserBase, fallbackTeaserImgResId);
        }
    }

    @Override
    public int getItemCount() {
        return adapterItems.size();
    }

    /**
     * A set headerTitle takes precedence; otherwise isBigTeaser chooses between the two teaser
     * layouts.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (adapterItems.get(position).headerTitle != null) {
            viewType = ViewType.HEADER;

        } else if (adapterItems.get(position).isBigTeaser) {
            viewType = ViewType.BIG_TEASER;

        } else {
            viewType = ViewType.SMALL_TEASER;
        }

        return viewType;
    }


    public void setFallbackTeaserImgResId(Integer fallbackTeaserImgResId) {
        this.fallbackTeaserImgResId = fallbackTeaserImgResId;
    }

    /**
     * The station is stored for the big rows' background colour; notifyDataSetChanged rebinds
     * every row against the new list.
     */
    public void setData(List<TeaserGroup> teaserGroups, Station station, boolean enableBigTeaser) {
        adapterItems = createAdapterItems(teaserGroups, enableBigTeaser);

        this.station = station;

        notifyDataSetChanged();
    }

    /**
     * Example with enableBigTeaser: group A with title "News" and teasers t1 and t2, plus group B
     * with no title and teaser t3, gives the rows header News, t1 big, t2 small, t3 small. With
     * group A alone the header is dropped because a header needs more than one group, but t1 is
     * still big.
     */
    private List<AdapterItem> createAdapterItems(List<TeaserGroup> teaserGroups, boolean enableBigTeaser) {
        List<AdapterItem> adapterItems = new ArrayList<>();

        for (TeaserGroup teaserGroup : teaserGroups) {
            // HEADER
            if (teaserGroup.getTitle() != null && teaserGroups.size() > 1) {
                adapterItems.add(new AdapterItem(teaserGroup.getTitle()));

            }

            // TEASERS
            for (TeaserBase teaserBase : teaserGroup.getTeasers()) {
                // check if teaser is supported
                if (teaserBase.getWebviewUrl() != null || teaserBase.getPrimaryType() == PrimaryType.LINK || teaserBase.getPrimaryType() == PrimaryType.FEED) {
                    // Only teasers with a webview URL, or of type LINK or FEED, are kept; the rest
                    // produce no row. The first-in-group test uses the index in the unfiltered
                    // teaser list, so when a group's first teaser is skipped, none of that group's
                    // teasers is big.
                    boolean isBigTeaser = false;
                    if (enableBigTeaser) {
                        // if the teaser is first in list and is currently the first group
                        //         OR it will be part of a new section then it will be a big teaser
                        if (teaserGroup.getTeasers().indexOf(teaserBase) == 0 && (teaserGroups.indexOf(teaserGroup) == 0 || teaserGroup.getTitle() != null)) {
                            isBigTeaser = true;
                        }
                        adapterItems.add(new AdapterItem(teaserBase, isBigTeaser));

                    } else {
                        adapterItems.add(new AdapterItem(teaserBase, isBigTeaser));
                    }
                }
            }
        }

        return adapterItems;
    }


    // setter methods for the injected references

    public void setOnClickListener(TeaserListView.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    // inner type definitions

    class ViewType {
        /**
         * The values only need to differ from one another; RecyclerView keys holder reuse on them.
         */
        public static final int HEADER = 1;
        public static final int BIG_TEASER = 2;
        public static final int SMALL_TEASER = 3;
    }

    /**
     * Row model read both when choosing the view type and when binding.
     */
    class AdapterItem {
        String headerTitle;
        TeaserBase teaserBase;
        boolean isBigTeaser;

        public AdapterItem(String headerTitle) {
            this.headerTitle = headerTitle;
        }

        public AdapterItem(TeaserBase teaserBase, boolean isBigTeaser) {
            this.teaserBase = teaserBase;
            this.isBigTeaser = isBigTeaser;
        }
    }
}
