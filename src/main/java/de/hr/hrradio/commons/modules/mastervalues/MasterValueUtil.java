/*
 * Collects the getIdentifier result of each MasterValue into a new list in input order; the second
 * method also accepts lists typed with subtypes.
 */
package de.hr.hrradio.commons.modules.mastervalues;

import java.util.ArrayList;
import java.util.List;

public class MasterValueUtil {

  public static List<Object> getIdentifiers(List<MasterValue> masterValues) {
    List<Object> identifiers = new ArrayList<>();
    for (MasterValue masterValue : masterValues) {
      identifiers.add(masterValue.getIdentifier());
    }
    return identifiers;
  }

  public static List<Object> convertToIdentifiers(List<? extends MasterValue> masterValues) {
    List<Object> identifiers = new ArrayList<>();
    for (MasterValue masterValue : masterValues) {
      identifiers.add(masterValue.getIdentifier());
    }
    return identifiers;
  }

}
