/*
 * Runs a loop that, on each pass, removes from RendererManager's shared active-renderer map every
 * entry whose last update plus its time to live has passed. The loop runs until stopWorker clears
 * the volatile flag, which is read only between passes.
 */
package org.zensaria.renderer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically checks the active renderers for expiration and removes them if
 * they should not be available any longer.
 */
public class RendererExpirationChecker implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(RendererExpirationChecker.class);

    private static final int CHECK_FREQUENCY = 5000;
    
	private volatile boolean workerRunning = false;
	
	@Override
	public void run() {
		log.info("Starting RendererExpirationChecker");
		workerRunning = true;
        Calendar currentDate = new GregorianCalendar();
		while (workerRunning) {
			// update current time
			currentDate.setTime(new Date());

			// check renderers
			Map<String, ActiveRenderer> renderersMap = RendererManager.getInstance().getActiveRenderers();
			
		    Set<String> uuids = renderersMap.keySet();
		    // Iterating a synchronized map requires holding its lock. This also blocks
		    // rendererAvailable and rendererUnavailable, which lock the same map.
		    synchronized (renderersMap) {
		        Iterator<String> i = uuids.iterator(); 

			    while (i.hasNext()) {
		        	String uuid = i.next();
		        	ActiveRenderer activeRenderer = renderersMap.get(uuid);
		        	int ttl = activeRenderer.getTimeToLive();
		        	Calendar expirationDate = new GregorianCalendar();
		        	expirationDate.setTime(activeRenderer.getLastUpdated());
		        	expirationDate.add(Calendar.SECOND, ttl);
		        	// The comparison is strict. For example, an entry updated at time t with a ttl
		        	// of 30 is removed on the first pass after t+30s.
		        	if(expirationDate.compareTo(currentDate) < 0) {
		        		log.debug(String.format("Removing renderer %s from list of active renderers (expired)", uuid));
		        		// Removing through the iterator avoids a ConcurrentModificationException
		        		// on the key set.
		        		i.remove();
		        	}
			    }
		    }
			ThreadUtils.currentThreadSleep(CHECK_FREQUENCY);
		}
		log.info("Leaving RendererExpirationChecker");
	}

	public void stopWorker() {
		workerRunning = false;
	}

}
