package ezvcard.types;

import java.util.List;

/**
 * <p>
 * Defines the URL type.
 * </p>
 * <p>
 * <b>Code sample (retrieving)</b>
 * </p>
 * 
 * <pre class="brush:java">
 * VCard vcard = ...
 * for (UrlType url : vcard.getUrls()){
 *   String value = url.getValue();
 * }
 * </pre>
 * 
 * <p>
 * <b>Code sample (creating)</b>
 * </p>
 * 
 * <pre class="brush:java">
 * VCard vcard = new VCard();
 * UrlType url = new UrlType();
 * vcard.addUrl( url );
 * </pre>
 */
public class UrlType extends UriType implements HasAltId {
	public static final String NAME = "URL";

	public UrlType() {
		this(null);
	}

	/**
	 * Passing null leaves the URL value unset. The no-argument constructor relies on this.
	 */
	public UrlType(final String url) {
		super(NAME, url);
	}

	/**
	 * All parameter accessors below read and write the shared subTypes of the superclass. Changes
	 * here therefore show up directly in the property's parameters.
	 */
	public String getMediaType() {
		return subTypes.getMediaType();
	}

	public void setMediaType(final String mediaType) {
		subTypes.setMediaType(mediaType);
	}

	/**
	 * Each array holds a local ID and a client PID map reference, in the same order that addPid
	 * takes them.
	 */
	public List<Integer[]> getPids() {
		return subTypes.getPids();
	}

	public void addPid(final int localId, final int clientPidMapRef) {
		subTypes.addPid(localId, clientPidMapRef);
	}

	/**
	 * Clears every PID at once. There is no call that removes a single PID.
	 */
	public void removePids() {
		subTypes.removePids();
	}

	public Integer getPref() {
		return subTypes.getPref();
	}

	/**
	 * Passing null clears the preference.
	 */
	public void setPref(final Integer pref) {
		subTypes.setPref(pref);
	}

	@Override
	public String getAltId() {
		return subTypes.getAltId();
	}

	@Override
	public void setAltId(final String altId) {
		subTypes.setAltId(altId);
	}

	/**
	 * Gets the value of the TYPE parameter.
	 * 
	 * @return the TYPE parameter value or null if none exists
	 */
	public String getType() {
		return subTypes.getType();
	}

	/**
	 * Sets the value of the TYPE parameter.
	 * 
	 * @param type
	 *            the TYPE parameter value or null to remove
	 */
	public void setType(String type) {
		subTypes.setType(type);
	}
}
