package de.hr.appcommonslibrary.sophora.model;

import java.io.Serializable;

/**
 * One entry of the external services list ("serviceList"): the content type that needs the user's
 * consent, and its display name.
 */
public class ExternalService implements Serializable {

	private final String type;
	private final String label;

	public ExternalService(final String type, final String label) {
		this.type = type;
		this.label = label;
	}

	public String getType() {
		return type;
	}
}
