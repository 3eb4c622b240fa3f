/*
 * Finds event subscriptions whose duration has run out and removes them from their service. While
 * running, it wakes every two seconds and checks every subscription of every service on the device
 * against the current time. Subscriptions with the duration "infinite" are skipped. A duration
 * that is not a number cancels the subscription. Stopping the worker ends the loop, and then every
 * remaining subscription is removed. EventDispatcher reads the same subscription collections, so a
 * removed subscription gets no further notifications.
 */
package org.zensaria.upnp.eventing;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.Service;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically checks event subscriptions and terminates those that have reached their expiration date
 * 
 */
public class EventSubscriptionExpirationChecker implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(EventSubscriptionExpirationChecker.class);
    private static final int CHECK_FREQUENCY = 2000;
    private volatile boolean workerRunning;

    public EventSubscriptionExpirationChecker() {
        super();
        workerRunning = false;
    }

    @Override
    public void run() {
        log.info("Starting EventSubscriptionExpirationChecker");

        Device device = Device.getInstance();
        workerRunning = true;
        // One Calendar is reused across passes and reset to the current time at the start of each
        // pass, so every subscription in a pass is compared against the same instant.
        Calendar currentDate = new GregorianCalendar();
        while (workerRunning) {
            currentDate.setTime(new Date());
            for (Service service : device.getServices()) {
                Iterator<Subscription> subscrIt = service.getEventSubscriptions().iterator();
                while (subscrIt.hasNext()) {
                    Subscription subscription = subscrIt.next();
                    // "infinite" subscriptions are never removed here, only by
                    // removeAllSubscriptions on shutdown.
                    if (!subscription.getDuration().equals("infinite")) {
                        try {
                            Integer duration = Integer.valueOf(subscription.getDuration());
                            Calendar expirationDate = new GregorianCalendar();
                            expirationDate.setTime(subscription.getCreated());
                            // Field 13 is Calendar.SECOND, so the duration is read as seconds
                            // after creation: created at 10:00:00 with duration "1800" gives an
                            // expiration of 10:30:00.
                            expirationDate.add(13, duration.intValue());
                            // Removal happens only once the current time is strictly past the
                            // expiration, so at most one check interval after it.
                            if (expirationDate.compareTo(currentDate) < 0) {
                                // Removing through the iterator keeps the ongoing iteration of the
                                // service's collection valid.
                                subscrIt.remove();
                                log.debug(String.format("Removed expired subscription %s from service %s", new Object[] { subscription.getUuid(),
                                        service.getServiceId() }));
                            }
                        } catch (NumberFormatException e) {
                            // A duration such as "abc" makes Integer.valueOf throw, and the
                            // subscription is dropped instead of being kept forever.
                            log.warn(String.format("Provided subscription duration is not a number (%s), cancelling the subscription",
                                    new Object[] { subscription.getDuration() }));
                            subscrIt.remove();
                        }
                    }
                }
            }
            ThreadUtils.currentThreadSleep(2000L);
        }

        log.info("Leaving EventSubscriptionExpirationChecker, removing all event subscriptions");
        // This runs only after the loop exits, so subscriptions do not outlive the stopped
        // checker.
        removeAllSubscriptions();
    }

    public void stopWorker() {
        workerRunning = false;
    }

    private void removeAllSubscriptions() {
        for (Service service : Device.getInstance().getServices()) {
            Iterator<Subscription> subscrIt = service.getEventSubscriptions().iterator();
            while (subscrIt.hasNext()) {
                Subscription subscription = subscrIt.next();
                subscrIt.remove();
                log.debug(String.format("Removed subscription %s from service %s", new Object[] { subscription.getUuid(), service.getServiceId() }));
            }
        }
    }
}
