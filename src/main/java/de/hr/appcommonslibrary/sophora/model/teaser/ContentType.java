package de.hr.appcommonslibrary.sophora.model.teaser;

/**
 * Content types recognised for articles. UNKNOWN takes every value without a mapping.
 */
public enum ContentType {

    ARTICLE, BULI_TICKER, SOCIAL_TV, TICKER, LIVETICKER, LIVE,
    LIVECHAT, BREAKING_NEWS, COMMENT, ANALYSIS, HESSEN_AM_MORGEN,
    DER_TAG_IN_HESSEN, BLOG, UNKNOWN;

    /**
     * Parses an article content type from a content type configured in sophora
     *
     * @param contentType sophora content type
     * @return corresponding article content type if there is one, UNKNOWN otherwise
     */
    public static ContentType parse(String contentType) {
        // Needed because a switch on a null String throws NullPointerException.
        if(contentType == null) {
            return UNKNOWN;
        }
        // Matching is exact and case-sensitive: "Article" or " article" both give UNKNOWN.
        switch (contentType) {
            case "article":
                return ARTICLE;
            case "buliticker":
                return BULI_TICKER;
            case "social-tv":
                return SOCIAL_TV;
            case "ticker":
                return TICKER;
            case "liveticker":
                return LIVETICKER;
            case "live":
                return LIVE;
            case "livechat":
                return LIVECHAT;
            case "breakingnews":
                return BREAKING_NEWS;
            case "comment":
                return COMMENT;
            case "analysis":
                return ANALYSIS;
            case "hessen-am-morgen":
                return HESSEN_AM_MORGEN;
            case "der-tag-in-hessen":
                return DER_TAG_IN_HESSEN;
            case "blog":
                return BLOG;
            default:
                return UNKNOWN;
        }
    }

}
