package de.hr.appcommonslibrary.toolbar;

import androidx.appcompat.widget.Toolbar;

/**
 * An activity whose toolbar its fragments may hide and show while scrolling.
 */
public interface ToolbarOwner {

    Toolbar getToolbar();
}
