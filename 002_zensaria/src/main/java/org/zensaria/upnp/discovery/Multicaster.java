/*
 * Supplies the network interface and IP that discovery classes bind to, found from the device's
 * bind address. The lookup is synchronized, and it restarts the discovery engine when the retrying
 * lookup reports true or when the lookup fails.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;

import org.zensaria.upnp.Device;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NicIP;
import org.zensaria.util.Tupple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Multicaster {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected synchronized NicIP getBoundNIC() throws IOException {
        try {
            Tupple<NicIP, Boolean> nicIpResult = MultiCastUtils.findNicIPWithRetry(Device.getInstance().getBindAddress());
            if (nicIpResult.getValueB()) {
                DiscoveryManager.instance().restartDiscoveryEngine();
            }
            return nicIpResult.getValueA();
        } catch (IOException e) {
            log.warn(String.format("Cannot acquire NIC for current bound IP address %s, will re-acquire new IP", Device.getInstance().getBindAddress().getHostAddress()));
            DiscoveryManager.instance().restartDiscoveryEngine();
            // This second lookup runs after the restart and is not caught, so its IOException
            // reaches the caller.
            return MultiCastUtils.findNicIP(Device.getInstance().getBindAddress());
        }
    }
}
