/*
 * Pairs a discovered renderer with its time to live and the time it was last announced.
 * RendererExpirationChecker drops the entry once lastUpdated plus timeToLive seconds lies before
 * its check time.
 */
package org.zensaria.renderer;

import java.util.Date;

import org.zensaria.renderer.entities.Renderer;

public class ActiveRenderer {

	private Renderer renderer;
	/**
	 * Read as seconds by RendererExpirationChecker, so zero expires the entry on the first later
	 * check.
	 */
	private int timeToLive = 0;
	private Date lastUpdated;

	public ActiveRenderer(Renderer renderer, int timeToLive, Date lastUpdated) {
		this.renderer = renderer;
		this.timeToLive = timeToLive;
		this.lastUpdated = lastUpdated;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public int getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

}
