/*
 * Maps each DLNA transfer mode to its HTTP header text and back. httpHeaderValue gives the text
 * for a constant, and getValueByHttpHeaderValue parses the text without regard to case.
 */
package org.zensaria.upnp.protocol.http.transport;

public enum TransferMode {
	INTERACTIVE {
		@Override
		public String httpHeaderValue() {
			return "Interactive";
		}
	}
	,
	BACKGROUND {
		@Override
		public String httpHeaderValue() {
			return "Background";
		}
	}
	,
	STREAMING {
		@Override
		public String httpHeaderValue() {
			return "Streaming";
		}
	};
	
	public abstract String httpHeaderValue();
	
	/**
	 * For example, "streaming" gives STREAMING. Any other text throws IllegalArgumentException,
	 * and a null value throws NullPointerException from the first equalsIgnoreCase call.
	 */
	public static TransferMode getValueByHttpHeaderValue(String value) throws IllegalArgumentException {
		if (value.equalsIgnoreCase("Interactive")) {
			return INTERACTIVE;
		}
		if (value.equalsIgnoreCase("Background")) {
			return BACKGROUND;
		}
		if (value.equalsIgnoreCase("Streaming")) {
			return STREAMING;
		}
		throw new IllegalArgumentException("Unsupported Transfer mode: " + value);
	}
}
