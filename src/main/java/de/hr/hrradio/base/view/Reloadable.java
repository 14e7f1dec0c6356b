package de.hr.hrradio.base.view;

/**
 * A screen that pull-to-refresh reloads.
 */
public interface Reloadable {

    void reload();
}
