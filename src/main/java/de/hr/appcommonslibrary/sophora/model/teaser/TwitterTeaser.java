/*
 * Jackson binds the "tweet" object into the nested Tweet and "tweetUrl" into a string, and ignores
 * unknown keys at both levels. Values are set on the private fields through their JsonProperty
 * names, so renaming a field leaves the JSON binding unchanged, but changing an annotation value
 * breaks it. Any key missing from the JSON leaves its field null. Instances are created through
 * the no-argument constructors before the fields are filled.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import java.io.Serializable;

/**
 * Paragraph box item ("hr-nt:tweet") showing a tweet, bound by Jackson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterTeaser extends TeaserBase implements ParagraphBoxItem {

    /**
     * The tweet itself. createdAt is in milliseconds since the epoch.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Tweet implements Serializable {

        @JsonProperty("profileName")
        private String profileName;

        @JsonProperty("authorName")
        private String authorName;

        @JsonProperty("text")
        private String text;

        /**
         * A boxed Long, so a missing "createdAt" stays null instead of becoming 0; callers must
         * check for null before unboxing.
         */
        @JsonProperty("createdAt")
        private Long createdAt;

        /**
         * Set only when the tweet carries an image; otherwise null.
         */
        @JsonProperty("externalImageUrl")
        private String externalImageUrl;

        @JsonProperty("profileImageUrl")
        private String profileImageUrl;

        public String getProfileName() {
            return profileName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public String getText() {
            return text;
        }

        public Long getCreatedAt() {
            return createdAt;
        }

        public String getExternalImageUrl() {
            return externalImageUrl;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    /**
     * Null when the JSON has no "tweet" object, so getTweet can return null.
     */
    @JsonProperty("tweet")
    private Tweet tweet;

    @JsonProperty("tweetUrl")
    private String tweetUrl;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated fields.
     */
    public TwitterTeaser() {}

    public Tweet getTweet() {
        return tweet;
    }

    public String getTweetUrl() {
        return tweetUrl;
    }
}
