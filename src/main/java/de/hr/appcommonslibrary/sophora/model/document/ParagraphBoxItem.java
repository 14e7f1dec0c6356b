package de.hr.appcommonslibrary.sophora.model.document;

/**
 * An item of a paragraph box. The box takes its type from its first item.
 */
public interface ParagraphBoxItem {

    PrimaryType getPrimaryType();
}
