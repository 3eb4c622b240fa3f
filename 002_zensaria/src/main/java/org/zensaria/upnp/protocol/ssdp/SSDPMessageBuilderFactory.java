package org.zensaria.upnp.protocol.ssdp;

/**
 * Provides the builder of each kind of SSDP message the device sends on its own
 */
public class SSDPMessageBuilderFactory {

	public enum SSDPMessageType {
		ALIVE, BYEBYE, SEARCH
	}

	private static SSDPMessageBuilderFactory instance;

	private SSDPMessageBuilderFactory() {
	}

	public static synchronized SSDPMessageBuilderFactory getInstance() {
		if (instance == null) {
			instance = new SSDPMessageBuilderFactory();
		}
		return instance;
	}

	public SSDPMessageBuilder getBuilder(SSDPMessageType type) {
		switch (type) {
		case ALIVE:
			return new AliveMessageBuilder();
		case BYEBYE:
			return new ByeByeMessageBuilder();
		default:
			return new SearchMessageBuilder();
		}
	}
}
