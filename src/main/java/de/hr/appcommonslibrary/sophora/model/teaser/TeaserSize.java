/*
 * Names the four size categories held in a teaser's teaserSize field.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

public enum TeaserSize {
    TOP, BIG, SMALL, TICKER
}
