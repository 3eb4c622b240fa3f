package org.zensaria.upnp.eventing;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.TemplateApplicator;
import org.zensaria.upnp.protocol.http.RequestExecutor;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.service.StateVariable;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event dispatcher takes events from the event queue and send them out to subscribers
 */
public class EventDispatcher implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(EventDispatcher.class);

    private static final int RESPONSE_TIMEOUT = 500;

    /**
     * One queue per service, built once when the class loads from the device's services. addEvent
     * for a service not in this map gets null and throws NullPointerException.
     */
    private static Map<Service, Queue<EventContainer>> eventQueues;
    /**
     * Changes made inside the moderation interval of their variable, queued by run() once the
     * interval has passed. The message is built from the variable's value at sending time, so the
     * latest value is sent.
     */
    private static Map<StateVariable, Service> moderatedEvents = new ConcurrentHashMap<StateVariable, Service>();
    private volatile boolean workerRunning;

    static {
        // After this block the map is only read. The queues are concurrent because producers call
        // addEvent while run() drains them on the worker thread.
        eventQueues = new HashMap();
        for (Service service : Device.getInstance().getServices()) {
            eventQueues.put(service, new ConcurrentLinkedQueue());
        }
    }

    public EventDispatcher() {
        super();
        workerRunning = false;
    }

    /**
     * Add one event into event queue belonging to the specified service
     * 
     * @param service
     *            the UPnP service this event originates from
     * @param variable
     *            the UPnP state variable that has just changed
     * @param subscription
     *            the subscription for which the event is to be sent
     */
    public static void addEvent(Service service, StateVariable variable, Subscription subscription) {
        EventContainer event = new EventContainer(variable, subscription);
        // An event inside the moderation window is delayed until the window ends.
        if (isVariableAvailableForSending(variable)) {
            eventQueues.get(service).offer(event);
            // set this variable directly to avoid the event placed in the queue being moderated
            variable.setLastEventSent(new Date());
        } else {
            moderatedEvents.put(variable, service);
        }
    }

    /**
     * Used to fire initial set of events for each subscription made
     * 
     * @param service
     * @param variables
     * @param subscription
     */
    public static void addInitialEvents(Service service, Set<StateVariable> variables, Subscription subscription) {
        // Initial events skip moderation. Each variable is still stamped, so a change right after
        // subscribing is moderated from this moment.
        Set<EventContainer> events = new HashSet(variables.size());
        for (StateVariable variable : variables) {
            events.add(new EventContainer(variable, subscription));
            // set this variable directly to avoid the event placed in the queue being moderated
            variable.setLastEventSent(new Date());
        }
        eventQueues.get(service).addAll(events);
    }

    public void run() {
        log.info("Starting EventDispatcher");

        workerRunning = true;
        while (workerRunning) {
            for (StateVariable variable : moderatedEvents.keySet()) {
                if (isVariableAvailableForSending(variable)) {
                    addEvent(moderatedEvents.remove(variable), variable, null);
                }
            }
            // Each pass drains every service queue. It then sends at most one NOTIFY per
            // subscription, carrying all events drained for that service.
            for (Service service : eventQueues.keySet()) {
                Queue<EventContainer> eventsQueue = eventQueues.get(service);
                Set<EventContainer> events = new HashSet();

                // Events offered while draining may join this batch or wait for the next pass.
                while (eventsQueue.isEmpty() == false) {
                    EventContainer event = eventsQueue.poll();
                    events.add(event);
                }

                if (!events.isEmpty()) {
                    // A failure for one subscriber is logged and the others are still served. The
                    // drained events are not put back in the queue.
                    for (Subscription subscription : service.getEventSubscriptions()) {
                        try {
                            // A subscriber that none of the events is meant for gets no message.
                            Set<EventContainer> subscriberEvents = filterEventsForSubscriber(events, subscription);
                            if (!subscriberEvents.isEmpty()) {
                                sendEvents(subscription, subscriberEvents);
                            }
                        } catch (Exception e) {
                            log.warn(String.format(
                                "Couldn't send event message for subscription %s, will keep trying until subscription expires",
                                new Object[] { subscription.getUuid() }));
                        }
                    }
                }
            }
            // The queues are polled every 500 ms, so an event can wait up to that long before it
            // is sent.
            ThreadUtils.currentThreadSleep(500L);
        }

        log.info("Leaving EventDispatcher");
    }

    public void stopWorker() {
        workerRunning = false;
    }

    /**
     * Send events to one subscriber of a UPnP service
     * 
     * @param subscription
     * @param events
     */
    protected static void sendEvents(Subscription subscription, Set<EventContainer> events) throws HttpException, IOException {
        log.debug(String.format("Sending event notification #%s for subscription %s to endpoint %s", new Object[] {
                Long.valueOf(subscription.getKey()), subscription.getUuid(), subscription.getDeliveryURL() }));

        // The request target is only the path of the delivery URL. RequestExecutor takes the host
        // and port from the full URL.
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("NOTIFY", subscription.getDeliveryURL().getPath(),
                HttpVersion.HTTP_1_1);
        request.addHeader("NT", "upnp:event");
        request.addHeader("NTS", "upnp:propchange");
        request.addHeader("SID", new StringBuilder().append("uuid:").append(subscription.getUuid()).toString());
        request.addHeader("SEQ", Long.toString(subscription.getKey()));
        Map dataModel = new HashMap();
        dataModel.put("stateVariables", extractVariablesFromEventContainer(events));
        String message = TemplateApplicator.applyTemplate("org/zensaria/upnp/protocol/templates/eventNotification.ftl", dataModel);

        StringEntity body = new StringEntity(message, "UTF-8");
        body.setContentType("text/xml; charset=\"utf-8\"");
        request.setEntity(body);

        HttpResponse response = RequestExecutor.send(request, subscription.getDeliveryURL());
        if (response.getStatusLine().getStatusCode() == 200)
            log.debug("Event notification sent and received successfully");
        else {
            log.warn(String.format("Error %s received from event subscriber", new Object[] { Integer.valueOf(response.getStatusLine()
                    .getStatusCode()) }));
        }

        subscription.increaseKey();
    }

    /**
     * Based on the event subscription decides which events need to be included in the notification request
     * 
     * @param events
     * @param subscription
     * @return Set of all non-subscription-related events plus all subscription-related events designated to the
     *         specified subscription
     */
    private static Set<EventContainer> filterEventsForSubscriber(Set<EventContainer> events, Subscription subscription) {
        Set<EventContainer> filteredEvents = new HashSet();
        for (EventContainer event : events) {
            // Events with no subscription go to every subscriber. Events with a subscription go
            // only to the subscription that is equal to it.
            if ((event.getSubscription() == null) || (event.getSubscription().equals(subscription))) {
                filteredEvents.add(event);
            }
        }
        return filteredEvents;
    }

    /**
     * Extract variables from a set of <code>EventContainer</code>
     * 
     * @param events
     *            Set of event containers
     * @return Set of state variables
     */
    private static Set<StateVariable> extractVariablesFromEventContainer(Set<EventContainer> events) {
        // Containers holding equal variables collapse into one entry here, so each variable
        // appears once in the message.
        Set<StateVariable> variables = new HashSet();
        for (EventContainer event : events) {
            variables.add(event.getVariable());
        }
        return variables;
    }

    /**
     * Check if the specified variable can be sent now. This way events can be moderated to save network bandwidth
     * 
     * @param variable
     *            State variable for which an event should be sent
     * @return true if the event can be sent out now, false if it needs to be moderated
     */
    private static boolean isVariableAvailableForSending(StateVariable variable) {
        // An interval of 0 turns moderation off. A variable never sent before is always available.
        if ((variable.getModerationInterval() == 0) || (variable.getLastEventSent() == null)) {
            return true;
        } else {
            Calendar lastSent = new GregorianCalendar();
            lastSent.setTime(variable.getLastEventSent());
            // Field 14 is Calendar.MILLISECOND, so the interval is in milliseconds. For example,
            // last sent at 10:00:00.000 with interval 200 means available from 10:00:00.200.
            lastSent.add(14, variable.getModerationInterval());

            Calendar currentDate = new GregorianCalendar();
            currentDate.setTime(new Date());

            // Reaching the exact end of the interval already counts as available.
            if (currentDate.compareTo(lastSent) >= 0) {
                return true;
            }

            return false;
        }
    }

    /**
     * Wrapper encapsulating one event
     * 
     */
    private static class EventContainer {
        private StateVariable variable;
        private Subscription subscription;

        public EventContainer(StateVariable variable, Subscription subscription) {
            this.variable = variable;
            this.subscription = subscription;
        }

        public StateVariable getVariable() {
            return variable;
        }

        public Subscription getSubscription() {
            return subscription;
        }
    }
}
