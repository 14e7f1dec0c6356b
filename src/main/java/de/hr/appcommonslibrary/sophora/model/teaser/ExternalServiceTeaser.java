package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import java.io.Serializable;

/**
 * Paragraph box item ("hr-nt:externalService") embedding content of an external service, bound by
 * Jackson. The content type string is the key of the user's consent and of the external services
 * list; the label names the service in the consent texts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalServiceTeaser extends TeaserBase implements ParagraphBoxItem {

    /**
     * Services with a view of their own or their own touch handling. OTHER takes every other type.
     */
    public enum ContentType {
        YOUTUBE, YOUTUBE360, ESRI, OTHER;

        public static ContentType parse(String contentType) {
            if (contentType == null) {
                return OTHER;
            }
            switch (contentType) {
                case "youtube":
                    return YOUTUBE;
                case "youtube360":
                    return YOUTUBE360;
                case "esri":
                    return ESRI;
                default:
                    return OTHER;
            }
        }
    }

    /**
     * Height of the embed as a factor of its width. UNKNOWN has no factor, and the views then fall
     * back to 1:1.
     */
    public enum AspectRatio {
        R16x9(9f / 16f), R4x3(3f / 4f), R1x1(1f), UNKNOWN(null);

        private final Float heightFactor;

        AspectRatio(Float heightFactor) {
            this.heightFactor = heightFactor;
        }

        public Float getHeightFactor() {
            return heightFactor;
        }

        public static AspectRatio parse(String aspectRatio) {
            if (aspectRatio == null) {
                return UNKNOWN;
            }
            switch (aspectRatio) {
                case "16x9":
                    return R16x9;
                case "4x3":
                    return R4x3;
                case "1x1":
                    return R1x1;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Parameters of the embedded content, such as the YouTube video id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceParameter implements Serializable {

        @JsonProperty("id")
        private String id;

        public String getId() {
            return id;
        }
    }

    @JsonProperty("sophora:contentType")
    private String contentTypeString;

    @JsonProperty("contentTypeLabel")
    private String contentTypeLabel;

    @JsonProperty("serviceUrl")
    private String serviceUrl;

    @JsonProperty("showAsFullScreen")
    private boolean showAsFullScreen;

    @JsonProperty("fixedHeight")
    private Integer fixedHeight;

    @JsonProperty("aspectRatio")
    private String aspectRatio;

    @JsonProperty("serviceParameter")
    private ServiceParameter serviceParameter;

    public ExternalServiceTeaser() {}

    public String getContentTypeString() {
        return contentTypeString;
    }

    public ContentType getContentType() {
        return ContentType.parse(contentTypeString);
    }

    public String getContentTypeLabel() {
        return contentTypeLabel;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public boolean getShowAsFullScreen() {
        return showAsFullScreen;
    }

    /**
     * The fixed height in dp, or null when the aspect ratio decides.
     */
    public Integer getFixedHeightInt() {
        return fixedHeight;
    }

    public AspectRatio getAspectRatio() {
        return AspectRatio.parse(aspectRatio);
    }

    public ServiceParameter getServiceParameter() {
        return serviceParameter;
    }
}
