package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes sort by source sort index, then type sort index, then the route identifier split into
 * number runs and single characters.
 */
public class TransportRoute implements Comparable<TransportRoute> {

    private String id = "";

    private TransportType type;

    private TransportSource source;

    private String routeIdentifier;

    private SortObject[] sortObjects;

    public TransportRoute() {

    }

    public TransportRoute(TransportType type, TransportSource source, String routeIdentifier, String id, SortObject[] sortObjects) {
        this.type = type;
        this.source = source;
        this.routeIdentifier = routeIdentifier;
        this.id = id;
        this.sortObjects = sortObjects;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TransportType getType() {
        return type;
    }

    public void setType(TransportType type) {
        this.type = type;
    }

    public TransportSource getSource() {
        return source;
    }

    public void setSource(TransportSource source) {
        this.source = source;
    }

    public String getRouteIdentifier() {
        return routeIdentifier;
    }

    public void setRouteIdentifier(String routeIdentifier) {
        this.routeIdentifier = routeIdentifier;
    }

    public void setSortObjects(SortObject[] sortObjects) { this.sortObjects = sortObjects; }

    /* returns all SortObjects generated out of the routeIdentifier
    (e.g. "S1" is split in the two SortObjects "S" and "1") */
    public List<SortObject> getSortObjects() {
        // Always rebuilt from routeIdentifier, which must be non-null. The array given to
        // setSortObjects is not read here.
        List<SortObject> sortObjects = new ArrayList<>();

        // divide the string routeIdentifier in groups of digits and single non-digit characters
        Pattern pattern = Pattern.compile("([0-9]+)|([^0-9])");
        Matcher matcher = pattern.matcher(this.routeIdentifier);
        String currentElement;

        // Example: "s12a" yields 'S' (character, code 83), 12 (number) and 'A' (character, code
        // 65).
        while (matcher.find()) {
            currentElement = matcher.group();

            // A digit run too large for int fails isNumeric. Only its first digit is then kept, as
            // a character.
            if (isNumeric(currentElement)) {
                sortObjects.add(new SortObject(Integer.parseInt(currentElement), false));
            } else if (!currentElement.isEmpty()) {
                // Upper-casing makes "s1" and "S1" sort the same.
                currentElement = currentElement.toUpperCase();
                sortObjects.add(new SortObject(currentElement.charAt(0), true));
            }
        }

        return sortObjects;
    }


    private boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(TransportRoute other) {
        // Null sorts before any route.
        if (other == null) {
            return 1;
        }

        int result = this.compareSource(other);
        if (result != 0) {
            return result;
        }

        result = this.compareType(other);
        if (result != 0) {     // only compare TransportType if TransportSource equal
            return result;
        }

        return this.compareSortIndex(other); //compare TransportIdentifier if both other stuff already equal
    }

    private int compareSource(TransportRoute other) {
        // If either source is missing, the sources count as equal and the comparison falls through
        // to type.
        if ((other.getSource() == null) || (this.getSource() == null)) {
            return 0;
        }

        return this.getSource().getSortIndex().compareTo(other.getSource().getSortIndex());
    }

    private int compareType(TransportRoute other) {
        // A missing type on either side, or an equal sort index, counts as equal and defers to the
        // identifier.
        if (
                (other.getType() == this.getType()) ||  // both are the same type
                (other.getType() == null) ||            // other does not have a type value
                (this.getType() == null) ||             // this does not have a type value
                // both types have no different sort order
                other.getType().getSortIndex().equals(this.getType().getSortIndex())
                ) {
            return 0;       // no further comparison necessary
        }

        return this.getType().getSortIndex().compareTo(other.getType().getSortIndex());
    }


    /* returns 1 if this comes behind other, -1 if it comes before other,
    0 if both are equal in terms of sort order */
    private int compareSortIndex(TransportRoute other) {

        List<SortObject> thisSortObjects = getSortObjects();
        List<SortObject> otherSortObjects = other.getSortObjects();
        int numericRepresentationComparison;

        // Positions are compared pairwise. At the same position a number sorts before a character,
        // and numbers compare by value, so "S2" comes before "S10". A route that is a prefix of
        // the other comes first, so "S1" comes before "S1X".
        for (int i = 0; i < otherSortObjects.size(); i++) {
            if (thisSortObjects.size() <= i) {
                // other is longer, therefore this comes first
                return -1;
            }

            SortObject sortObjectThis = thisSortObjects.get(i);
            SortObject sortObjectOther = otherSortObjects.get(i);

            if (sortObjectThis.isCharacter() != sortObjectOther.isCharacter()) {

                if (sortObjectOther.isCharacter()) {
                    // this first, this only digit
                    return -1;

                } else {
                    // other first, other only digit
                    return 1;
                }
            }

            // we have two SortObjects of same type, which we can compare
            numericRepresentationComparison = new Integer(sortObjectThis.getNumericRepresentation()).compareTo(sortObjectOther.getNumericRepresentation());
            if (numericRepresentationComparison != 0) {
                return numericRepresentationComparison;
            }
        }

        // so far all SortObjects are fine, but maybe this one has more SortObjects
        if (thisSortObjects.size() > otherSortObjects.size()) {
            return 1;
        }

        // both SortObjects equal and of same length
        return 0;
    }


    /**
     * Like equals, but spaces and hyphens are dropped first, so "S 1", "S-1" and "S1" match. Both
     * identifiers must be non-null.
     */
    public boolean equalsIgnoreFillChars(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransportRoute that = (TransportRoute) o;
        String thisOwnIdentifier = this.routeIdentifier.replace(" ", "").replace("-", "");
        String otherIdentifier = that.routeIdentifier.replace(" ", "").replace("-", "");

        return type == that.type &&
                source == that.source &&
                Objects.equals(thisOwnIdentifier, otherIdentifier);
    }


    /**
     * id and sortObjects take no part in equality. This matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransportRoute that = (TransportRoute) o;
        return type == that.type &&
                source == that.source &&
                Objects.equals(routeIdentifier, that.routeIdentifier);
    }


    @Override
    public int hashCode() {
        return Objects.hash(type, source, routeIdentifier);
    }


    /**
     * For characters, numericRepresentation holds the character code; for digit runs, it holds the
     * parsed value.
     */
    public static class SortObject {
        // order representation of this SortObject, used for numeric comparison
        int numericRepresentation;

        // true if character object, false if digit
        boolean isCharacter;


        public SortObject() {

        }

        /**
         * Annotated so Jackson can build instances from stored JSON.
         */
        public SortObject(@JsonProperty("numericRepresentation") int numericRepresentation, @JsonProperty("isCharacter") boolean isCharacter) {
            this.numericRepresentation = numericRepresentation;
            this.isCharacter = isCharacter;
        }

        public int getNumericRepresentation() {
            return this.numericRepresentation;
        }

        public void setNumericRepresentation(int numericRepresentation) {
            this.numericRepresentation = numericRepresentation;
        }

        @JsonProperty("isCharacter")
        public boolean isCharacter() {
            return this.isCharacter;
        }

        public void setCharacter(boolean character) {
            this.isCharacter = character;
        }
    }
}
