/*
 * Carries the strings a profile shows in the server's UPnP device description. They are set only
 * through the constructor and read through getters.
 */
package org.zensaria.profile;

/**
 * Values the server's UPnP device description shows to the renderers of a profile.
 * extraElements is raw XML added to the device element as it is.
 */
public class DeviceDescription {

	/**
	 * In UPnP the friendly name is the short name users see for the device.
	 */
	private String friendlyName;
	private String modelName;
	private String modelNumber;
	private String modelDescription;
	private String manufacturer;
	private String manufacturerUrl;
	private String modelUrl;
	private String extraElements;

	/**
	 * Each argument is stored as given, nulls included, in the same order as the fields.
	 */
	public DeviceDescription(String friendlyName, String modelName, String modelNumber, String modelDescription, String manufacturer, String manufacturerUrl,
			String modelUrl, String extraElements) {
		this.friendlyName = friendlyName;
		this.modelName = modelName;
		this.modelNumber = modelNumber;
		this.modelDescription = modelDescription;
		this.manufacturer = manufacturer;
		this.manufacturerUrl = manufacturerUrl;
		this.modelUrl = modelUrl;
		this.extraElements = extraElements;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getManufacturerUrl() {
		return manufacturerUrl;
	}

	public String getModelUrl() {
		return modelUrl;
	}

	public String getExtraElements() {
		return extraElements;
	}

}
