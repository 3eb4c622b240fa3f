package org.zensaria.upnp.service;

import java.util.Date;

import org.zensaria.util.XmlUtils;

/**
 * Entity representing a state variable of a UPnP Service
 *
 */
public class StateVariable {
  private String name;
  private Object value;
  private boolean supportsEventing = false;
  /**
   * 0 unless set through the four-argument constructor.
   */
  private int moderationInterval = 0;
  /**
   * Stays null until the first event for this variable is recorded.
   */
  private Date lastEventSent;

  /**
   * Create a new state variable which supports eventing and has a moderationInterval
   * @param name variable name
   * @param value variable value
   * @param supportsEventing
   * @param moderationInterval
   */
  public StateVariable(String name, Object value, boolean supportsEventing, int moderationInterval) {
    this(name, value);
    this.supportsEventing = supportsEventing;
    this.moderationInterval = moderationInterval;
  }

  /**
   * Creates a new state variable based on its name and value
   * @param name variable name
   * @param value initial variable value
   */
  public StateVariable(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Return value of the state variable (can be null)
   * @return
   */
  public Object getValue() {
    return value;
  }

  /**
   * Set a new value of the state variable
   * @param value
   */
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * Return variable name
   * @return
   */
  public String getName() {
    return name;
  }

  /**
   * Return wheter this variable supports eventing
   * @return
   */
  public boolean isSupportsEventing() {
    return supportsEventing;
  }

  /**
   * Get this variable value as a String - conversion is based on its UPnP datatype
   * @return
   */
  public String getStringValue() {
    // A null value is sent as an empty string. Anything else is converted to its XML type text.
    return value == null ? "" : XmlUtils.objectToXMLType(value);
  }

  /**
   * Get moderation interval - minimum number of seconds between notifications about the state variable change events 
   * @return
   */
  public int getModerationInterval() {
    return moderationInterval;
  }

  /**
   * Get date when last event was sent to update listeners
   * @return
   */
  public Date getLastEventSent() {
    return lastEventSent;
  }

  /**
   * Set date when last event was sent to update listeners
   * @param lastEventSent
   */
  public void setLastEventSent(Date lastEventSent) {
    this.lastEventSent = lastEventSent;
  }

  /**
   * Variables are equal when their names match. getName() of the other variable must not be null.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof StateVariable && ((StateVariable) obj).getName().equals(name)) {
      return true;
    }
    return false;
  }

}
