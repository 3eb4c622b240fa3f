package org.zensaria.upnp.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.eventing.EventDispatcher;
import org.zensaria.upnp.eventing.Subscription;
import org.zensaria.upnp.webserver.WebServer;

/**
 * Entity representing a UPnP Service
 *
 */
public abstract class Service {

  /** The service's unique identifier (urn:upnp-org:serviceId:[ID]) */
  protected String serviceId;
  /** The service's type (urn:schemas-upnp-org:service:[TYPE]:1) */
  protected String serviceType;
  /** Relative URL to Service Control Point Definition XML */
  protected String scpdURL;
  /** Relative URL to Control service */
  protected String controlURL;
  /** Relative URL to Eventing service */
  protected String eventSubURL;
  /** Service state variables */
  protected Set<StateVariable> stateVariables = new HashSet<>();
  /** Current event subscriptions to this service */
  protected Set<Subscription> eventSubscriptions = new ConcurrentSkipListSet<Subscription>();

  /**
   * Creates a new service and initialises its missing properties
   */
  public Service() {
    // setupService() must run first: the resolve methods below call getShortName(), which reads
    // serviceId, and that is set only by the subclass. This runs before any field initializers
    // declared in the subclass, so setupService() should only fill fields inherited from Service.
    setupService();

    scpdURL = resolveDescriptionURL();
    controlURL = resolveControlURL();
    eventSubURL = resolveEventingURL();
  }

  /**
   * Setup the service
   */
  protected abstract void setupService();

  /**
   * Add subscription to this service
   * @param subscription
   */
  public void addEventSubscription(Subscription subscription) {
    // The skip-list set uses natural ordering, so Subscription must be Comparable. It lets event
    // delivery iterate while subscriptions are added or removed.
    eventSubscriptions.add(subscription);
  }

  /**
   * Remove subscription from this service
   * @param subscription
   */
  public void removeEventSubscription(Subscription subscription) {
    eventSubscriptions.remove(subscription);
  }

  /**
   * Get a subscription by its UUID
   * @param subscriptionId UUID of the subscription
   * @return subscription
   */
  public Subscription getEventSubscription(String subscriptionId) {
    // Linear scan. Returns the first subscription whose UUID matches, or null if none does.
    for (Subscription sub : eventSubscriptions) {
      if (sub.getUuid().equals(subscriptionId)) {
        return sub;
      }
    }
    return null;
  }

  /**
   * Get a subscription by its delivery URL
   * @param deliveryURL URL to send events to
   * @return subscription
   */
  public Subscription getEventSubscription(URL deliveryURL) {
    for (Subscription sub : eventSubscriptions) {
      if (sub.getDeliveryURL().equals(deliveryURL)) {
        return sub;
      }
    }
    return null;
  }

  /**
   * Get a state variable based on its name
   * @param name state variable's name
   * @return state variable
   */
  public StateVariable getStateVariable(String name) {
    for (StateVariable variable : stateVariables) {
      if (variable.getName().equals(name)) {
        return variable;
      }
    }
    return null;
  }

  /**
   * Update value of a state variable and pass a new event to the event dispatcher.
   * @param name state variable name
   * @param value new value of the state variable
   */
  public void setStateVariable(String name, Object value) {
    StateVariable var = getStateVariable(name);
    if (var != null) {
      var.setValue(value);
      // The event is queued only for a known variable. An unknown name is ignored without error.
      EventDispatcher.addEvent(this, var, null);
    }
  }

  /**
   * Get a set of state variables that support eventing
   * @return state variables that support eventing
   */
  public Set<StateVariable> getStateVariablesWithEventing() {
    Set<StateVariable> variables = new HashSet<>();
    for (StateVariable variable : stateVariables) {
      if (variable.isSupportsEventing()) {
        variables.add(variable);
      }
    }
    return variables;
  }

  /**
   * Return the short name of the service
   * @return short name of the service
   */
  public String getShortName() {
    // Text after the last colon, e.g. "urn:upnp-org:serviceId:ConnectionManager" gives
    // "ConnectionManager". With no colon, lastIndexOf gives -1 and the whole id is returned.
    return serviceId.substring(serviceId.lastIndexOf(":") + 1);
  }

  /**
   * Return relative URL to the service control point definition XML
   * @return
   */
  protected String resolveDescriptionURL() {
    try {
      // A full URL is built from the bind address and port, but only its path is kept, e.g.
      // "/serviceDescription/ConnectionManager". A MalformedURLException stops service creation.
      return new URL("http", Device.getInstance().getBindAddress().getHostAddress(), WebServer.WEBSERVER_PORT, "/serviceDescription/" + getShortName()).getPath();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Cannot resolve Service description URL address. Exiting.");
    }
  }

  /**
   * Return relative URL to the service control
   * @return
   */
  protected String resolveControlURL() {
    try {
      // Every service shares the same control path, with no short name appended.
      return new URL("http", Device.getInstance().getBindAddress().getHostAddress(), WebServer.WEBSERVER_PORT, "/serviceControl").getPath();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Cannot resolve Service control URL address. Exiting.");
    }
  }

  /**
   * Return relative URL to the service eventing
   * @return
   */
  protected String resolveEventingURL() {
    try {
      return new URL("http", Device.getInstance().getBindAddress().getHostAddress(), WebServer.WEBSERVER_PORT, "/serviceEventing/" + getShortName()).getPath();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Cannot resolve Service eventing URL address. Exiting.");
    }
  }

  public String getScpdURL() {
    return scpdURL;
  }

  public String getControlURL() {
    return controlURL;
  }

  public String getEventSubURL() {
    return eventSubURL;
  }

  public String getServiceId() {
    return serviceId;
  }

  public String getServiceType() {
    return serviceType;
  }

  public Set<Subscription> getEventSubscriptions() {
    // Returns the live set, not a copy.
    return eventSubscriptions;
  }

  @Override
  public boolean equals(Object obj) {
    // Two services are equal when their serviceIds are equal. hashCode agrees with this, and both
    // need serviceId to be set.
    if (obj instanceof Service && ((Service) obj).getServiceId().equals(serviceId)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return serviceId.hashCode();
  }

}
