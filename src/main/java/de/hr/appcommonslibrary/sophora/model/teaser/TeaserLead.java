/*
 * Holds the lead media of a story teaser: an optional image, video and audio, each parsed from its
 * "hr-nt:" key when present and left null otherwise. StoryTeaser.getPlayableTeaserLead compares
 * the images of the video and audio with this image to pick the one to play. The parcel form
 * writes the three values in a fixed order that the Parcel constructor reads back.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
public class TeaserLead implements Parcelable {

    private ImageTeaser image;

    private VideoTeaser video;

    private AudioTeaser audio;

    public TeaserLead(){}

    /**
     * Absent keys leave their fields null. A key whose value is not a JSON object makes
     * getJSONObject throw.
     */
    public TeaserLead(JSONObject json) throws JSONException {

        if (json.has("hr-nt:image")) {
            this.image = new ImageTeaser(json.getJSONObject("hr-nt:image"));
        }

        if (json.has("hr-nt:video")) {
            this.video = new VideoTeaser(json.getJSONObject("hr-nt:video"));
        }

        if (json.has("hr-nt:audio")) {
            this.audio = new AudioTeaser(json.getJSONObject("hr-nt:audio"));
        }
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }

    public VideoTeaser getVideo() {
        return video;
    }

    public void setVideo(VideoTeaser video) {
        this.video = video;
    }

    public AudioTeaser getAudio() {
        return audio;
    }

    public void setAudio(AudioTeaser audio) {
        this.audio = audio;
    }

    /**
     * Must read in the order writeToParcel writes: image, video, audio. readValue restores null
     * entries as null.
     */
    protected TeaserLead(Parcel in) {
        image = (ImageTeaser) in.readValue(ImageTeaser.class.getClassLoader());
        video = (VideoTeaser) in.readValue(VideoTeaser.class.getClassLoader());
        audio = (AudioTeaser) in.readValue(AudioTeaser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(image);
        dest.writeValue(video);
        dest.writeValue(audio);
    }

    public static final Parcelable.Creator<TeaserLead> CREATOR = new Parcelable.Creator<TeaserLead>() {
        @Override
        public TeaserLead createFromParcel(Parcel in) {
            return new TeaserLead(in);
        }

        @Override
        public TeaserLead[] newArray(int size) {
            return new TeaserLead[size];
        }
    };
}
