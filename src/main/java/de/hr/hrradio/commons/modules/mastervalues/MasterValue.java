package de.hr.hrradio.commons.modules.mastervalues;

/**
 * An entry of a selection list; entries are the same when their identifiers are.
 */
public interface MasterValue {

    Object getIdentifier();

    String getDisplayString();

    String getInfoText();
}
