package org.zensaria.upnp.eventing;

import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * Event subscription of a control point to one UPnP service
 */
public class Subscription implements Comparable<Subscription> {

	/**
	 * SEQ wraps after this value to 1; 0 is used only by the initial event message.
	 */
	private static final long MAX_KEY = 4294967295L;

	private String uuid = UUID.randomUUID().toString();
	private URL deliveryURL;
	/**
	 * Seconds, or "infinite"
	 */
	private String duration;
	private Date created;
	private long key = 0;

	public Subscription() {
	}

	/**
	 * Subscription id without the "uuid:" prefix
	 */
	public String getUuid() {
		return uuid;
	}

	public URL getDeliveryURL() {
		return deliveryURL;
	}

	public void setDeliveryURL(URL deliveryURL) {
		this.deliveryURL = deliveryURL;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Event key sent as SEQ
	 */
	public long getKey() {
		return key;
	}

	public void increaseKey() {
		key = key == MAX_KEY ? 1 : key + 1;
	}

	@Override
	public int compareTo(Subscription o) {
		return uuid.compareTo(o.getUuid());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Subscription && ((Subscription) obj).getUuid().equals(uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
}
