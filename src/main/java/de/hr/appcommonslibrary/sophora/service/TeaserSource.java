/*
 * Describes one teaser list to be shown: the JSON URL to load, the label to display and flags for
 * how the list is laid out. The three constructors each set a different subset of fields, and
 * everything else keeps the field defaults until a setter changes it.
 */
package de.hr.appcommonslibrary.sophora.service;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserSize;

import java.io.Serializable;

/**
 * Datenobjekt für zur Anzeige von Teasern.
 */
public class TeaserSource implements Serializable {

	private String jsonUrl;
	private String displayString;
	private String externalTopicId;
	/**
	 * Null unless given to one of the first two constructors or set later.
	 */
	private TeaserSize fixedTeaserSize;
	private boolean showPromoBox = false;
	private boolean supportVideoCluster = false;
	private boolean numbering = false;
	/**
	 * The only flag that defaults to true, and no constructor changes it.
	 */
	private boolean relativeTime = true;
	/**
	 * externalTopicId and pushAboable are set by no constructor, only by their setters.
	 */
	private boolean pushAboable = false;

	/**
	 * Leaves numbering at false.
	 */
	public TeaserSource(String jsonUrl, String displayString, TeaserSize fixedTeaserSize,
						boolean showPromoBox, boolean supportVideoCluster) {
		this.jsonUrl = jsonUrl;
		this.displayString = displayString;
		this.fixedTeaserSize = fixedTeaserSize;
		this.showPromoBox = showPromoBox;
		this.supportVideoCluster = supportVideoCluster;
	}

	/**
	 * Leaves showPromoBox and supportVideoCluster at false.
	 */
	public TeaserSource(String jsonUrl, String displayString, TeaserSize fixedTeaserSize,
						boolean numbering) {
		this.jsonUrl = jsonUrl;
		this.displayString = displayString;
		this.fixedTeaserSize = fixedTeaserSize;
		this.numbering = numbering;
	}

	/**
	 * Leaves fixedTeaserSize null and the other flags at their defaults.
	 */
	public TeaserSource(String jsonUrl, String displayString, boolean supportVideoCluster) {
		this.jsonUrl = jsonUrl;
		this.displayString = displayString;
		this.supportVideoCluster = supportVideoCluster;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public void setJsonUrl(String jsonUrl) {
		this.jsonUrl = jsonUrl;
	}

	public String getDisplayString() {
		return displayString;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public TeaserSize getFixedTeaserSize() {
		return fixedTeaserSize;
	}

	public void setFixedTeaserSize(TeaserSize fixedTeaserSize) {
		this.fixedTeaserSize = fixedTeaserSize;
	}

	public boolean isShowPromoBox() {
		return showPromoBox;
	}

	public void setShowPromoBox(boolean showPromoBox) {
		this.showPromoBox = showPromoBox;
	}

	public String getExternalTopicId() {
		return externalTopicId;
	}

	/**
	 * The parameter is named topicKey, but it sets externalTopicId.
	 */
	public void setExternalTopicId(String topicKey) {
		this.externalTopicId = topicKey;
	}

	public boolean isSupportVideoCluster() {
		return supportVideoCluster;
	}

	public void setSupportVideoCluster(boolean supportVideoCluster) {
		this.supportVideoCluster = supportVideoCluster;
	}

	public boolean isNumbering() {
		return numbering;
	}

	public void setNumbering(boolean numbering) {
		this.numbering = numbering;
	}

	public boolean isRelativeTime() {
		return relativeTime;
	}

	public void setRelativeTime(boolean relativeTime) {
		this.relativeTime = relativeTime;
	}

	public boolean isPushAboable() {
		return pushAboable;
	}

	public void setPushAboable(boolean pushAboable) {
		this.pushAboable = pushAboable;
	}
}
