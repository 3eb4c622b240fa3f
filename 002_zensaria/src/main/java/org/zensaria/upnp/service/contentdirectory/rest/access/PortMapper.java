/*
 * Keeps port 23424 on the network router mapped to the same local port while both the pro licence
 * and the remote port forwarding setting allow it. Router work runs on background threads,
 * discovering a UPnP gateway first and a NAT-PMP one as fallback, and a single scheduled thread
 * re-adds the mapping every 10 minutes, before its 30-minute lease runs out. The singleton caches
 * the router found by addPortMapping, and removePortMapping acts only on that cached router.
 */
package org.zensaria.upnp.service.contentdirectory.rest.access;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.zensaria.config.Configuration;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortMapper {
    private static final Logger log = LoggerFactory.getLogger(PortMapper.class);

    /**
     * Created lazily by getInstance; the constructor may start the renewal scheduler as a side
     * effect.
     */
    private static PortMapper instance;

    /**
     * In seconds; with renewals every 600 s, a mapping is refreshed about three times per lease.
     */
    private static final int LEASE_DURATION = 1800;
    private ScheduledExecutorService leaseRenewalExecutor;
    private final Runnable renewer = new PortmappingLeaseRenewer();
    /**
     * Set only by getRouter, so it stays null until addPortMapping has run; a failed discovery
     * leaves it null and the next addPortMapping tries again.
     */
    private WebGateway router;

    private PortMapper() {
        if (isPortMappingEnabled() == true) {
            startLeaserRenewer();
        }
    }

    public static PortMapper getInstance() {
        if (instance == null) {
            instance = new PortMapper();
        }
        return instance;
    }

    public void addPortMapping() {
        if (isPortMappingEnabled() == true) {
            // the execution is asynchronous so not to slow down the application
            // also because discovery timeout is 3s so it would make a big delay
            ThreadUtils.runAsynchronously(new Runnable() {
                public void run() {
                    WebGateway router = getRouter();
                    if (router != null) {
                        try {
                            router.addPortMapping(23424, 23424, LEASE_DURATION);
                        } catch (Exception e) {
                            log.warn(String.format("Could not add port mapping to the router: %s", e.getMessage()));
                        }
                    }
                }
            });

        }
    }

    /**
     * Uses only the router cached by addPortMapping; with none cached the task does nothing. It is
     * not gated by the licence and setting checks.
     */
    public void removePortMapping() {
        // the execution is asynchronous so not to slow down the application
        // also because discovery timeout is 3s so it would make a big delay
        ThreadUtils.runAsynchronously(new Runnable() {
            public void run() {
                if (router != null) {
                    try {
                        router.deletePortMapping(23424, 23424);
                    } catch (Exception e) {
                        log.warn(String.format("Could not remove port mapping from the router: %s", e.getMessage()));
                    }
                }
            }
        });
    }

    public void resetPortMapping() {
        if (isPortMappingEnabled()) {
            // the execution is asynchronous so not to slow down the application
            // also because discovery timeout is 3s so it would make a big delay
            ThreadUtils.runAsynchronously(new Runnable() {
                public void run() {
                    // Discovers afresh instead of using the cache and does not store the result.
                    // If the delete throws, the add is skipped.
                    WebGateway router = findRouter();
                    if (router != null) {
                        try {
                            router.deletePortMapping(23424, 23424);
                            router.addPortMapping(23424, 23424, LEASE_DURATION);
                        } catch (Exception e) {
                            log.warn(String.format("Could not reset port mapping to the router: %s", e.getMessage()), e);
                        }
                    }
                }
            });
        }
    }

    public void shutdownLeaseRenewer() {
        if ((this.leaseRenewalExecutor != null) && (!this.leaseRenewalExecutor.isShutdown())) {
            log.info("Stopping port mapping scheduler");
            this.leaseRenewalExecutor.shutdown();
            // Cleared so a later startLeaserRenewer call can build a new executor.
            this.leaseRenewalExecutor = null;
        }
    }

    public void startLeaserRenewer() {
        log.info("Starting port mapping scheduler");
        if (this.leaseRenewalExecutor == null) {
            this.leaseRenewalExecutor = Executors.newScheduledThreadPool(1);
            // First run after 600 s, then 600 s after each run ends; runs end quickly because
            // addPortMapping only hands its work to another thread.
            this.leaseRenewalExecutor.scheduleWithFixedDelay(this.renewer, 600L, 600L, TimeUnit.SECONDS);
        }
    }

    private boolean isPortMappingEnabled() {
        return LicensingManager.getInstance().isProVersion() && Configuration.isRemotePortForwardingEnabled();
    }

    /**
     * UPnP discovery waits up to 3 s. Any Throwable from either attempt is logged at debug level
     * and treated as no router, so the method returns null rather than throwing.
     */
    private WebGateway findRouter() {
        WebGateway router = null;
        try {
            router = UPnPWebGateway.findRouter();
        } catch (Throwable e) {
            log.debug(e.getMessage());
        }

        if (router == null) {
            try {
                router = NATPMPGateway.findRouter();
            } catch (Throwable e) {
                log.debug(e.getMessage());
            }
        }
        if (router == null) {
            log.warn("Could not find a router on the network. Autodiscovery (UPnP/NAP PMP) might be disabled or the router is not currently supported.");
        }
        return router;
    }

    private WebGateway getRouter() {
        if (this.router == null) {
            this.router = findRouter();
        }

        return this.router;
    }

    private class PortmappingLeaseRenewer implements Runnable {
        public void run() {
            log.debug("Renewing port mapping lease");
            // addPortMapping rechecks the licence and setting on each run, so turning either off
            // stops renewals even though the scheduler keeps running.
            addPortMapping();
        }
    }
}
