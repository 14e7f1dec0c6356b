/*
 * Backs a list of selectable MasterValues arranged in groups, with a header row between
 * consecutive groups. setMasterValueGroups flattens the groups into the row list that getCount,
 * getItem, getItemViewType and getView index by position. Selection is kept as a list of
 * identifiers, and both the row check marks and getSelectedMasterValues compare each value's
 * getIdentifier against it. Methods that change the selection call notifyDataSetChanged, but
 * setting values or groups does not, so callers must refresh the view themselves.
 */
package de.hr.hrradio.commons.modules.mastervalues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.hrradio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BottomSheetAdapter extends BaseAdapter {

  private Context context;
  /**
   * Kept beside the flat row list so that selected values can be returned in group order without
   * divider rows.
   */
  private List<List<? extends MasterValue>> groupedMasterValues = new ArrayList<>();
  /**
   * Compared with equals; it may hold identifiers that no current value has.
   */
  private List<Object> selectedBottomSheetIdentifiers = new ArrayList<>();
  /**
   * Each group's values followed by one divider item, with no divider after the last group.
   */
  private List<BottomSheetAdapterItem> bottomSheetAdapterItems = new ArrayList<>();

  public BottomSheetAdapter(Context context) {
    this.context = context;
  }

  public BottomSheetAdapter(Context context, List<MasterValue> bottomSheetItems) {
    this.context = context;
    setMasterValues(bottomSheetItems);
  }

  @Override
  public int getItemViewType(int position) {
    BottomSheetAdapterItem bottomSheetAdapterItem = bottomSheetAdapterItems.get(position);

    // Divider items have a non-null groupDivider, while value items leave it null.
    if (bottomSheetAdapterItem.groupDivider != null) {
      return ViewType.DIVIDER;
    }

    return ViewType.MASTER_VALUE;
  }

  @Override
  public int getCount() {
    return bottomSheetAdapterItems.size();
  }

  @Override
  public Object getItem(int position) {
    return bottomSheetAdapterItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  class ViewType {
    public static final int MASTER_VALUE = 1;
    public static final int DIVIDER = 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row;

    final BottomSheetAdapterItem bottomSheetAdapterItem = bottomSheetAdapterItems.get(position);

    if (bottomSheetAdapterItem.masterValue != null) {

      BottomSheetViewHolder holder;

      // Divider rows carry no tag, so a recycled divider view is never reused as a value row; a
      // new row is inflated instead.
      if (convertView == null || convertView.getTag() == null) {
        row = LayoutInflater.from(context).inflate(R.layout.listrow_bottom_sheet, null);

        // create a ViewHolder to store reference to inner views
        holder = new BottomSheetViewHolder(row);
        row.setTag(holder);
      } else {
        row = convertView;

        // re-use the ViewHolder to set new values
        holder = (BottomSheetViewHolder) row.getTag();
      }

      // bind new data from MasterValue object into the custom layout
      holder.bind(bottomSheetAdapterItem.masterValue);
    } else {
      // Divider rows are always inflated anew and ignore convertView.
      row = LayoutInflater.from(context).inflate(R.layout.listrow_bottom_sheet_header, null);
    }

    return row;
  }


  public List<MasterValue> getSelectedMasterValues() {
    List<MasterValue> selectedMasterValues = new ArrayList<>();

    for (List<? extends MasterValue> masterValues : groupedMasterValues) {
      for (MasterValue masterValue : masterValues) {
        // For groups [[A(1), B(2)], [C(3)]] and selection [3, 1], the result is [A, C], in group
        // order rather than selection order.
        if (selectedBottomSheetIdentifiers.contains(masterValue.getIdentifier())) {
          selectedMasterValues.add(masterValue);
        }
      }
    }

    return selectedMasterValues;
  }


  public void setSelectedMasterValueIdentifier(Object object) {
    // Replaces the whole selection with the single identifier.
    setSelectedMasterValueIdentifiers(Collections.singletonList(object));
  }

  public void setSelectedMasterValueIdentifiers(List<Object> list) {
    this.selectedBottomSheetIdentifiers.clear();
    this.selectedBottomSheetIdentifiers.addAll(list);
    notifyDataSetChanged();
  }

  public void toggleSelectedMasterValueIdentifier(Object object) {
    // Adds the identifier if it is absent and removes it if present; remove(Object) drops the
    // first equal entry.
    if (selectedBottomSheetIdentifiers.contains(object)) {
      selectedBottomSheetIdentifiers.remove(object);
    } else {
      selectedBottomSheetIdentifiers.add(object);
    }
    notifyDataSetChanged();
  }

  /**
   * Wraps the list as one group, so no divider rows appear.
   */
  public void setMasterValues(List<? extends MasterValue> masterValues) {
    List<List<? extends MasterValue>> groups = new ArrayList<>();
    groups.add(masterValues);
    setMasterValueGroups(groups);
  }

  public void setMasterValueGroups(List<List<? extends MasterValue>> groups) {
    // The given list is stored as it is, and the view is not notified here.
    this.groupedMasterValues = groups;
    this.bottomSheetAdapterItems.clear();
    for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
      List<? extends MasterValue> masterValues = groups.get(groupIndex);
      for (MasterValue masterValue : masterValues) {
        bottomSheetAdapterItems.add(new BottomSheetAdapterItem(masterValue));
      }
      // Groups of sizes 2, 0 and 1 give the rows value, value, divider, divider, value: five rows.
      if (groupIndex != groups.size() - 1) {
        bottomSheetAdapterItems.add(new BottomSheetAdapterItem(true));
      }
    }
  }

  public class BottomSheetAdapterItem {
    public MasterValue masterValue;
    /**
     * A boxed Boolean, so null can mark a value item.
     */
    public Boolean groupDivider;

    public BottomSheetAdapterItem(MasterValue masterValue) {
      this.masterValue = masterValue;
    }

    public BottomSheetAdapterItem(Boolean groupDivider) {
      this.groupDivider = groupDivider;
    }
  }

  public class BottomSheetViewHolder {
    TextView titleTextView, infoTextView;
    ImageView checkedIcon;

    public BottomSheetViewHolder(View v) {
      this.checkedIcon = (ImageView) v.findViewById(R.id.checkedIcon);
      this.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
      this.infoTextView = (TextView) v.findViewById(R.id.infoTextView);
    }

    public void bind(MasterValue masterValue) {
      bindTitle(masterValue);
      bindInfoText(masterValue);
    }

    private void bindTitle(MasterValue bottomSheetItem) {
      BottomSheetAdapter bottomSheetAdapter = BottomSheetAdapter.this;

      this.titleTextView.setText(bottomSheetItem.getDisplayString());

      // Selected rows show the check icon and tint both icon and title with the link color; other
      // rows hide the icon and use black text.
      if (bottomSheetAdapter.selectedBottomSheetIdentifiers.contains(bottomSheetItem.getIdentifier())) {
        checkedIcon.setVisibility(View.VISIBLE);
        int color = bottomSheetAdapter.context.getResources().getColor(R.color.htmlLinkColor);
        checkedIcon.setColorFilter(color);
        titleTextView.setTextColor(color);
      } else {
        checkedIcon.setVisibility(View.GONE);
        titleTextView.setTextColor(bottomSheetAdapter.context.getResources().getColor(R.color.black));
      }
    }

    private void bindInfoText(MasterValue bottomSheetItem) {
      if (bottomSheetItem.getInfoText() != null) {
        infoTextView.setText(bottomSheetItem.getInfoText());
      } else {
        // Reset to empty so that a recycled row does not keep the previous info text.
        infoTextView.setText("");
      }
    }

  }
}
