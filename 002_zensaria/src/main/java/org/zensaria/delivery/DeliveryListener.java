package org.zensaria.delivery;

/**
 * Callback that fires when delivery of a file to a client has finished.
 */
public interface DeliveryListener {

    /**
     * Notify that file delivery has completed
     */
    void deliveryComplete(Client client);
}
