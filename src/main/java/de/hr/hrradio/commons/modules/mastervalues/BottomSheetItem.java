/*
 * A plain MasterValue holding an identifier, a title used as its display string, and optional
 * right-side info text. Equality and hash code depend only on the identifier, so items with
 * different titles but equal identifiers are equal, in line with how selection is tracked by
 * identifier.
 */
package de.hr.hrradio.commons.modules.mastervalues;

public class BottomSheetItem implements MasterValue {
    private Object identifier;
    private String title;
    private String rightInfoText;

    public BottomSheetItem(Object identifier, String title) {
        this.identifier = identifier;
        this.title = title;
    }

    public BottomSheetItem(Object identifier, String title, String rightInfoText) {
        this.identifier = identifier;
        this.title = title;
        this.rightInfoText = rightInfoText;
    }

    @Override
    public Object getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRightInfoText(String rightInfoText) {
        this.rightInfoText = rightInfoText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BottomSheetItem that = (BottomSheetItem) o;

        // Two null identifiers count as equal; because classes are compared exactly, a subclass
        // instance never equals a BottomSheetItem.
        return identifier != null ? identifier.equals(that.identifier) : that.identifier == null;

    }

    @Override
    public int hashCode() {
        // A null identifier hashes to 0, matching equals.
        return identifier != null ? identifier.hashCode() : 0;
    }


    @Override
    public String getDisplayString() {
        return title;
    }

    @Override
    public String getInfoText() {
        return rightInfoText;
    }
}
