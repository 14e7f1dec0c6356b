package de.hr.hrradio.commons.modules.mastervalues.view;

import java.util.List;

import de.hr.hrradio.commons.modules.mastervalues.MasterValue;

/**
 * Told when the selection of an HsSpinner changed.
 */
public interface OnItemSelectedListener {

    void itemsSelected(List<MasterValue> selectedMasterValues);
}
