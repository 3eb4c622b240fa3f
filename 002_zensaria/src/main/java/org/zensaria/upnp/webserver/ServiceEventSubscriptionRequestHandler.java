/*
 * Handles UPnP event subscription requests for a service named in the path under /serviceEventing.
 * SUBSCRIBE with an NT header creates or reuses a subscription, SUBSCRIBE without NT renews one by
 * SID, and UNSUBSCRIBE removes one. handleRequest checks the header mix and calls one of three
 * private methods, which change the subscriptions stored on the Service that the Device singleton
 * returns. Successful subscribe and renew replies carry SID and TIMEOUT headers. Failures are
 * reported only through status codes 400, 412 or 503.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.eventing.EventDispatcher;
import org.zensaria.upnp.eventing.Subscription;
import org.zensaria.upnp.service.Service;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public class ServiceEventSubscriptionRequestHandler extends AbstractRequestHandler {
    protected void checkMethod(HttpRequest request) throws MethodNotSupportedException {
        // The method is uppercased with a locale-safe helper, so "subscribe" also passes; any
        // other method is rejected.
        String method = StringUtils.localeSafeToUppercase(request.getRequestLine().getMethod());
        if ((!method.equals("SUBSCRIBE")) && (!method.equals("UNSUBSCRIBE"))) {
            throw new MethodNotSupportedException(method + " method not supported");
        }
    }

    protected void handleRequest(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        String uri = getRequestUri(request);

        String[] requestFields = getRequestPathFields(uri, WebContexts.SERVICE_EVENTING, null);
        String serviceShortName = requestFields[0];

        if (serviceShortName != null) {
            Service service = Device.getInstance().getServiceByShortName(serviceShortName);
            if (service != null) {
                String method = StringUtils.localeSafeToUppercase(request.getRequestLine().getMethod());

                Header subscriptionId = request.getFirstHeader("SID");
                Header notificationType = request.getFirstHeader("NT");
                Header callback = request.getFirstHeader("CALLBACK");
                Header timeout = request.getFirstHeader("TIMEOUT");

                // A SID marks a renewal or cancellation, so sending NT or CALLBACK as well answers
                // 400; the check runs before the method is read, so it also covers UNSUBSCRIBE.
                if ((subscriptionId != null) && ((notificationType != null) || (callback != null))) {
                    response.setStatusCode(400);
                } else {
                    String sid = subscriptionId != null ? subscriptionId.getValue() : null;
                    // For SUBSCRIBE, NT picks the branch: present means a new subscription, absent
                    // means a renewal keyed by SID. A TIMEOUT that resolveTimeout cannot read
                    // becomes null, the same as no header.
                    if (method.equals("SUBSCRIBE")) {
                        if (notificationType != null) {
                            this.log.debug(String.format("ServiceEvent subscription request received for service %s",
                                    new Object[] { serviceShortName }));
                            subscriptionSetup(response, service, notificationType, callback,
                                    timeout == null ? null : resolveTimeout(timeout.getValue()));
                        } else {
                            this.log.debug(String
                                    .format("ServiceEvent renewal request received for service %s and subscription %s",
                                            new Object[] { serviceShortName, sid }));
                            subscriptionRenewal(response, service, subscriptionId,
                                    timeout == null ? null : resolveTimeout(timeout.getValue()));
                        }
                    } else {
                        this.log.debug(String.format(
                                "ServiceEvent unsubscription request received for service %s and subscription %s",
                                new Object[] { serviceShortName, sid }));
                        subscriptionCancellation(response, service, subscriptionId);
                    }
                }
            } else {
                this.log
                        .warn(String.format("Requested service %s doesn't exist", new Object[] { serviceShortName }));
                // An unknown service name answers 503, the same as a missing one.
                response.setStatusCode(503);
            }
        } else {
            this.log.warn("No service specified for subscription");
            response.setStatusCode(503);
        }
    }

    /**
     * A missing or empty SID, or one this service does not know, answers 412. Renewal restarts the
     * lifetime by resetting the creation date, and replaces the duration only when a timeout was
     * resolved.
     */
    private void subscriptionRenewal(HttpResponse response, Service service, Header subscriptionId, String timeout) {
        if ((subscriptionId != null) && (!ObjectValidator.isEmpty(subscriptionId.getValue()))) {
            // Drops the first five characters of the trimmed SID, which matches the "uuid:" prefix
            // written in responses: "uuid:1234" becomes "1234".
            String subscriptionUUID = subscriptionId.getValue().trim().substring(5);
            Subscription subscription = service.getEventSubscription(subscriptionUUID);
            if (subscription == null) {
                response.setStatusCode(412);
            } else {
                subscription.setCreated(new Date());
                if (timeout != null) {
                    subscription.setDuration(timeout);
                }
                this.log.debug(String.format("Event subscription renewed for service %s and subscription %s",
                        new Object[] { service.getServiceId(), subscriptionUUID }));
                generateSuccessfulSubscriptionResponse(response, subscription);
            }
        } else {
            response.setStatusCode(412);
        }
    }

    /**
     * A repeated SUBSCRIBE to the same delivery URL refreshes the existing subscription instead of
     * adding a duplicate. NT must equal "upnp:event" after trimming and CALLBACK must be
     * non-empty, or the request answers 412.
     */
    private void subscriptionSetup(HttpResponse response, Service service, Header notificationType, Header callback,
            String timeout) {
        if ((notificationType.getValue() == null) || (ObjectValidator.isEmpty(notificationType.getValue()))
                || (!notificationType.getValue().trim().equals("upnp:event"))) {
            response.setStatusCode(412);
        } else if ((callback == null) || (ObjectValidator.isEmpty(callback.getValue()))) {
            response.setStatusCode(412);
        } else {
            URL deliveryURL = null;
            try {
                // Only the first URL in CALLBACK is used; a value that URL rejects answers 412
                // before any subscription is touched.
                deliveryURL = new URL(getDeliveryURL(callback.getValue()));
            } catch (MalformedURLException e) {
                response.setStatusCode(412);
                return;
            }

            Subscription subscription = service.getEventSubscription(deliveryURL);
            if (subscription != null) {
                this.log.debug(String.format("Event subscription reused (uuid=%s) for service %s reporting to %s",
                        new Object[] { subscription.getUuid(), service.getServiceId(), deliveryURL.toString() }));
                subscription.setCreated(new Date());
                if (timeout != null) {
                    subscription.setDuration(timeout);
                }
            } else {
                subscription = new Subscription();
                subscription.setDeliveryURL(deliveryURL);
                subscription.setCreated(new Date());

                // A new subscription without a usable TIMEOUT defaults to 300 seconds, so the
                // reply reads "Second-300".
                if (timeout == null) {
                    timeout = Integer.toString(300);
                }

                subscription.setDuration(timeout);
                service.addEventSubscription(subscription);
                this.log
                        .debug(String
                                .format("Event subscription registered (uuid=%s) for service %s with duration %s reporting to %s",
                                        new Object[] { subscription.getUuid(), service.getServiceId(), timeout,
                                                deliveryURL.toString() }));
            }

            generateSuccessfulSubscriptionResponse(response, subscription);

            // Runs for both reused and new subscriptions, after the status and headers are set.
            EventDispatcher.addInitialEvents(service, service.getStateVariablesWithEventing(), subscription);
        }
    }

    /**
     * Removes the subscription named by SID and answers 200; a missing, empty or unknown SID
     * answers 412. SID parsing is the same as in renewal.
     */
    private void subscriptionCancellation(HttpResponse response, Service service, Header subscriptionId) {
        if ((subscriptionId != null) && (!ObjectValidator.isEmpty(subscriptionId.getValue()))) {
            String subscriptionUUID = subscriptionId.getValue().trim().substring(5);
            Subscription subscription = service.getEventSubscription(subscriptionUUID);
            if (subscription == null) {
                response.setStatusCode(412);
            } else {
                service.removeEventSubscription(subscription);

                this.log.debug(String.format("Event subscription (uuid=%s) removed for service %s", new Object[] {
                        subscriptionUUID, service.getServiceId() }));
                response.setStatusCode(200);
            }
        } else {
            response.setStatusCode(412);
        }
    }

    /**
     * For uuid "ab12" and duration "1800", this writes "uuid:ab12" and "Second-1800".
     */
    private void generateSuccessfulSubscriptionResponse(HttpResponse response, Subscription subscription) {
        response.setStatusCode(200);
        response.setHeader("SID", "uuid:" + subscription.getUuid());
        response.setHeader("TIMEOUT", "Second-" + subscription.getDuration());
    }

    /**
     * Checks case-insensitively that "SECOND-" occurs, then returns everything after the first
     * seven characters without validating it: "Second-1800" gives "1800" and "Second-infinite"
     * gives "infinite". Without the token the result is null.
     */
    private String resolveTimeout(String timeoutHeader) {
        if (timeoutHeader != null) {
            int offset = StringUtils.localeSafeToUppercase(timeoutHeader).indexOf("SECOND-");
            if (offset > -1) {
                String seconds = timeoutHeader.substring(7, timeoutHeader.length());
                return seconds;
            }
        }
        return null;
    }

    private String getDeliveryURL(String callback) {
        String[] urls = callback.split("<|>");
        for (String item : urls) {
            if ((item != null) && (!item.equals(""))) {
                return item;
            }
        }
        return null;
    }
}
