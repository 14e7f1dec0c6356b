/*
 * Shows the current selection of master values as comma-separated text and, on tap, opens a
 * DialogPlus bottom sheet that lists them through a BottomSheetAdapter, which holds the selection.
 * Every selection path writes to that adapter: a tap in the sheet, selectItem and selectItems.
 * Each path then refreshes the text and reports the adapter's selected values to the
 * OnItemSelectedListener. The sheet itself is built lazily on the first tap. Master values must be
 * set before selecting by identifier, because that lookup walks the stored groups.
 */
package de.hr.hrradio.commons.modules.mastervalues.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnItemClickListener;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.modules.mastervalues.BottomSheetAdapter;
import de.hr.hrradio.commons.modules.mastervalues.MasterValue;
import de.hr.hrradio.commons.modules.mastervalues.MasterValueUtil;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Ein UI-Element das Masterwerte anzeigt und auswählen lässt.</p>
 * <p>
 * <p>Für die Verwendung dieses Elements sind drei Schritte notwendig:</p>
 * <ol>
 * <li>Ein oder mehrere Objekte, die das Interface <code>MasterValue</code> implementieren übergeben.</li>
 * <li>Im Lifecycle des Fragmentes den <code>OnItemSelectedListener</code> registrieren und die Auswahl behandeln.</li>
 * <li>Ein Title für das BottomSheet setzen.</li>
 * </ol>
 * <p>
 * <p>Die XML Definition sieht z.B. so aus:</p>
 * <pre>
 * {@code
 *        <de.hr.hrradio.commons.modules.mastervalues.view.HsSpinner
 *             android:id="@+id/spinnerooo"
 *             android:layout_width="match_parent"
 *             android:layout_height="wrap_content"
 *             android:layout_marginTop="8dp"/>
 * }
 *      </pre>
 */
public class HsSpinner extends LinearLayout {

    /**
     * Lives in the separately inflated header view, not in this view's hierarchy, so the title can
     * be set before or after the sheet is built.
     */
    private TextView bottomSheetHeaderTitleTextView;
    private TextView selectedItemTextView;
    private View bottomSheetHeaderView;
    private OnItemSelectedListener onItemSelectedListener;
    private DialogPlus bottomSheet;

    /**
     * The same groups that are handed to the adapter, kept here only so selectItem(Object) can
     * look values up by identifier; null until setMasterValues or setMasterValueGroups is called.
     */
    private List<List<? extends MasterValue>> groupedMasterValues;

    private BottomSheetAdapter bottomSheetAdapter;
    private View container;
    private ImageView rightIcon;
    /**
     * Shown when nothing is selected; null until setNoSelectionText is called.
     */
    private String noSelectionText;

    /**
     * In single mode a pick replaces the selection and closes the sheet; in multiple mode it
     * toggles the identifier and the sheet stays open.
     */
    private boolean multipleSelection = false;

    public HsSpinner(Context context) {
        super(context);
        init();
    }

    public HsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HsSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Basiseinrichtung der View.
     */
    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // The inflated layout is added as the only child first, so the findViewById calls in
        // initLayout can find its views; attachToRoot is false because addView attaches it here.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_hs_spinner, this, false));
        initLayout();
        // The adapter must exist before any setter runs, since setMasterValueGroups and the
        // selection methods write to it directly.
        initBottomSheetAdapter();
        initListener();
    }

    /**
     * Initialisiert das Layout
     */
    private void initLayout() {
        // Inflated without a parent, so it belongs to no hierarchy until DialogPlus uses it as the
        // sheet header.
        bottomSheetHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_sheet_header, null);
        bottomSheetHeaderTitleTextView = bottomSheetHeaderView.findViewById(R.id.textView);

        selectedItemTextView = findViewById(R.id.textView);
        container = findViewById(R.id.container);
        rightIcon = findViewById(R.id.dropDownIcon);
        rightIcon.setColorFilter(getResources().getColor(R.color.primary1));
    }

    private void initListener() {
        /* click auf view -> zeige bottom sheet */
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });
    }

    /**
     * Initialisiert das Bottom Sheet.
     */
    private void initBottomSheet() {
        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(getContext());
        dialogPlusBuilder.setAdapter(bottomSheetAdapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Items with a null masterValue are ignored and leave the sheet open; any
                        // other pick goes through the same selectItem path as programmatic
                        // selection, so the text and the listener update too.
                        BottomSheetAdapter.BottomSheetAdapterItem bottomSheetAdapterItem = (BottomSheetAdapter.BottomSheetAdapterItem) item;
                        if (bottomSheetAdapterItem.masterValue != null) {
                            selectItem(bottomSheetAdapterItem.masterValue);
                            if (!multipleSelection) {
                                bottomSheet.dismiss();
                            }
                        }
                    }
                }).setCancelable(true)
                .setHeader(bottomSheetHeaderView)
                .setInAnimation(R.anim.bottom_sheet_in)
                .setOutAnimation(R.anim.bottom_sheet_out);

        // Falls mehr als 6 Elemente in der Liste sind, wird die Bottomsheet-Höhe festgesetzt.
        if (bottomSheetAdapter.getCount() > 6) {
            dialogPlusBuilder.setContentHeight(DpPixelUtil.dpToPx(370));
        }

        bottomSheet = dialogPlusBuilder.create();
    }

    private void initBottomSheetAdapter() {
        bottomSheetAdapter = new BottomSheetAdapter(getContext());
    }

    /**
     * Aktualisiert die Anzeige des Textfeldes gemäß den vorliegenden Auswählen.
     */
    private void updateSelectionTextView() {
        List<MasterValue> selectedMasterValues = bottomSheetAdapter.getSelectedMasterValues();
        // Selected values displaying "A" and "B" give "A, B"; an empty selection shows
        // noSelectionText.
        if (!selectedMasterValues.isEmpty()) {
            selectedItemTextView.setText(getCommaSeperatedText(selectedMasterValues));
        } else {
            selectedItemTextView.setText(noSelectionText);
        }
    }

    /**
     * Zeigt das BottomSheet an.
     */
    private void showBottomSheet() {
        // Built on the first tap rather than in init, so the item count used for the height check
        // reflects the values set by then.
        if (bottomSheet == null) {
            initBottomSheet();
        }
        bottomSheet.show();
    }

    /**
     * Wählt eine Liste von Items aus.
     */
    public void selectItems(final List<? extends MasterValue> masterValues) {
        // Only in multiple-selection mode does this replace the adapter's selection; in single
        // mode the adapter is left as it is, while the text refresh and the listener call still
        // happen.
        if (multipleSelection) {
            bottomSheetAdapter.setSelectedMasterValueIdentifiers(MasterValueUtil.convertToIdentifiers(masterValues));
        }
        updateSelectionTextView();
        notifyDataSetChanged();
    }

    public void selectItem(final Object masterValueIdentifier) {
        // An identifier that matches no stored value is ignored, and the listener is not called.
        MasterValue masterValue = findMasterValue(masterValueIdentifier);
        if (masterValue != null) {
            selectItem(masterValue);
        }
    }

    /**
     * Wählt ein Item aus.
     */
    public void selectItem(final MasterValue masterValue) {
        if (multipleSelection) {
            // Toggling means that selecting the same value twice deselects it again.
            bottomSheetAdapter.toggleSelectedMasterValueIdentifier(masterValue.getIdentifier());
        } else {
            bottomSheetAdapter.setSelectedMasterValueIdentifier(masterValue.getIdentifier());
        }
        updateSelectionTextView();
        notifyDataSetChanged();
    }

    private MasterValue findMasterValue(final Object masterValueIdentifier) {
        // Groups and values are searched in order and the first equal identifier wins; equals is
        // called on each stored identifier, so stored identifiers must not be null.
        for (List<? extends MasterValue> masterValues : this.groupedMasterValues) {
            for (MasterValue masterValue : masterValues) {
                if (masterValue.getIdentifier().equals(masterValueIdentifier)) {
                    return masterValue;
                }
            }
        }
        return null;
    }

    /**
     * Baut einen komma-sepperierten String aus den DisplayString der MasterValues.
     */
    private String getCommaSeperatedText(List<MasterValue> masterValues) {
        StringBuilder builder = new StringBuilder();
        for (MasterValue masterValue : masterValues) {
            // The separator is added whenever text has already been written, so the display
            // strings "A", "B", "C" yield "A, B, C"; an empty first display string adds no
            // separator before the second.
            if (!builder.toString().isEmpty()) {
                builder.append(", ");
            }
            builder.append(masterValue.getDisplayString());
        }
        return builder.toString();
    }

    /**
     * Benachrichtigt, dass sich die Liste der Elemente geändert hat.
     */
    private void notifyDataSetChanged() {
        if (this.onItemSelectedListener != null) {
            // Reports the full current selection rather than just the change, and fires for
            // programmatic selections as well as for taps.
            onItemSelectedListener.itemsSelected(bottomSheetAdapter.getSelectedMasterValues());
        }
    }

    /**
     * Setzt den {@link OnItemSelectedListener}, der Benachrichtigungen über Änderungen in der Auswahl erhält.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setBottomSheetTitle(String bottomSheetTitle) {
        // Sets the title on the shared header view, so it can be called before or after the sheet
        // is first shown.
        this.bottomSheetHeaderTitleTextView.setText(bottomSheetTitle);
    }

    /**
     * Setzt Masterwerte.
     */
    public void setMasterValues(final List<? extends MasterValue> masterValues) {
        List<List<? extends MasterValue>> groups = new ArrayList<>();
        // A flat list is wrapped as a single group, so both setters share one path.
        groups.add(masterValues);
        setMasterValueGroups(groups);
    }

    /**
     * Setzt gruppierte Masterwerte.
     */
    public void setMasterValueGroups(final List<List<? extends MasterValue>> groupedMasterValues) {
        this.groupedMasterValues = groupedMasterValues;
        this.bottomSheetAdapter.setMasterValueGroups(groupedMasterValues);
    }

    public void setMultipleSelection(boolean multipleSelection) {
        // Does not alter the current selection; only later picks follow the new mode.
        this.multipleSelection = multipleSelection;
    }

    public void setNoSelectionText(String noSelectionText) {
        this.noSelectionText = noSelectionText;
        // Refreshes at once, so the placeholder appears when nothing is selected yet.
        updateSelectionTextView();
    }
}
