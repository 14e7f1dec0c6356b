/*
 * Returns true only on API 21 or newer, for a non-null page-lead teaser that either has its own
 * image or is a story whose playable lead has an image URL.
 */
package de.hr.appcommonslibrary.sophora.view.document;

import android.os.Build;

import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

public class ToolbarTransparencySupport {

    public static boolean isToolbarTransparencySupported(TeaserBase teaserBase){
        if(Build.VERSION.SDK_INT >= 21 && teaserBase != null && teaserBase.isDisplayPageLead()){
            if(teaserBase instanceof StoryTeaser && ((StoryTeaser) teaserBase).getPlayableTeaserLead() != null && ((StoryTeaser) teaserBase).getPlayableTeaserLead().getImageUrl() != null){
                return true;
            }
            if(teaserBase.hasImage()){
                return true;
            }
        }
        return false;
    }

}
