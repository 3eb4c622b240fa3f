/*
 * Brings up the CORBA side of the server. It spawns the naming service, initialises an ORB and its
 * root POA, binds fourteen RMI-IIOP controller and model objects in the naming service, and then
 * runs the ORB on its own thread. All state is static and shared by runServer and stopServer;
 * stopServer expects runServer to have set the POA. Startup failures surface as RuntimeException.
 */
package org.zensaria.corba;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.zensaria.ui.controller.rmi.RemoteAboutControllerImpl;
import org.zensaria.ui.controller.rmi.RemoteMetadataControllerImpl;
import org.zensaria.ui.controller.rmi.RemoteRepositoryControllerImpl;
import org.zensaria.ui.controller.rmi.RemoteZensariaControllerImpl;
import org.zensaria.ui.controller.rmi.RemoteStatusControllerImpl;
import org.zensaria.ui.controller.rmi.RemoteSystemTrayControllerImpl;
import org.zensaria.ui.controller.rmi.RemoteTranscodingControllerImpl;
import org.zensaria.ui.model.rmi.RemoteAboutModelImpl;
import org.zensaria.ui.model.rmi.RemoteMetadataModelImpl;
import org.zensaria.ui.model.rmi.RemoteRepositoryModelImpl;
import org.zensaria.ui.model.rmi.RemoteZensariaModelImpl;
import org.zensaria.ui.model.rmi.RemoteStatusModelImpl;
import org.zensaria.ui.model.rmi.RemoteSystemTrayModelImpl;
import org.zensaria.ui.model.rmi.RemoteTranscodingModelImpl;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.ZensariaThreadFactory;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ORBServer {

    private static final Logger log = LoggerFactory.getLogger(ORBServer.class);

    /**
     * Thread parked in orb.run; stopServer interrupts it.
     */
    private static Thread serverThread;
    /**
     * Root POA on which every servant is activated; stopServer destroys it first.
     */
    private static POA rootPOA;
    /**
     * Set as soon as the ORB is initialised, so the failure path in connectToNamingService can
     * shut it down; stopServer clears it after shutdown, so a second stop skips the shutdown call.
     */
    private static ORB serverOrb;
    /**
     * Number of tries to reach the naming service; failed tries are one second apart.
     */
    private static final int CONNECT_ATTEMPTS = 5;

    /**
     * Host the ORB advertises and the naming service is reached on. The zensaria.corbaHost system
     * property replaces localhost when it is not empty.
     */
    private static String CORBA_HOST;
    static {
        String corbaHostProperty = System.getProperty("zensaria.corbaHost");
        if (ObjectValidator.isEmpty(corbaHostProperty))
            CORBA_HOST = "localhost";
        else
            CORBA_HOST = corbaHostProperty;
    }

    /**
     * Order matters here. The naming service is launched before the ORB tries to reach it, the POA
     * manager is activated before references are handed out so that calls are dispatched rather
     * than held, and all objects are bound before the serving thread starts.
     */
    public static void runServer() {
        log.info(String.format("Starting Corba server exposed on %s:%s", CORBA_HOST, CorbaConstants.PORT));
        // start Corba Naming service
        NamingService.start();

        try {
            // init ORB
            Properties p = System.getProperties();
            // p is the live JVM property set, so these ORB settings are written into System
            // properties for the whole process.
            p.put("org.omg.CORBA.ORBClass", "com.sun.corba.se.internal.POA.POAORB");
            p.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.se.internal.corba.ORBSingleton");
            p.put("org.omg.CORBA.ORBServerPort", String.valueOf(CorbaConstants.PORT));
            p.put("com.sun.CORBA.ORBServerHost", CORBA_HOST);

            // No command-line arguments; all configuration comes from the properties above.
            String[] arg = {};
            ORB orb = ORB.init(arg, p);
            serverOrb = orb;

            // The root POA's standard policies include implicit activation, which
            // servant_to_reference in registerObjectsInORB relies on.
            rootPOA = (POA) orb.resolve_initial_references("RootPOA");
            rootPOA.the_POAManager().activate();
            // connect to Corba Naming Container
            connectToNamingService();
            // register Corba objects
            registerObjectsInORB(rootPOA);

            // start Corba Server Thread serving the requests
            serverThread = ZensariaThreadFactory.getInstance().newThread(new ORBServerThread(orb), "ORB Server", true);
            // orb.run blocks until shutdown, so it runs on a separate thread instead of the
            // caller's.
            serverThread.start();

        } catch (UserException e) {
            // Each checked failure is rethrown unchecked, carrying only its message. UserException
            // comes from the POA or the initial-reference lookup, RemoteException from the servant
            // constructors, and NamingException from binding.
            throw new RuntimeException(String.format("Cannot register Corba objects: %s", e.getMessage()));
        } catch (RemoteException e) {
            throw new RuntimeException(String.format("Cannot instantiate Corba objects: %s", e.getMessage()));
        } catch (NamingException e) {
            throw new RuntimeException(String.format(
                    "Cannot register Corba objects in the naming container: %s", e.getMessage()));
        }
    }

    /**
     * Destroys the POA without etherealizing servants or waiting for pending requests, kills the
     * naming-service process, shuts down the ORB without waiting, and interrupts the serving
     * thread.
     */
    public static void stopServer() {
        rootPOA.destroy(false, false);
        // stop Corba Naming service
        NamingService.stop();
        // stop Server Thread
        if (serverOrb != null) {
            // shutdown(false) returns at once; orb.run on the server thread then returns.
            serverOrb.shutdown(false);
            serverOrb = null;
        }
        if (serverThread != null)
            serverThread.interrupt();
        log.info("Stopped Corba server");
    }

    /**
     * Creates seven controllers and then seven models and binds each under its JNDINames name. For
     * each one, Util.getTie returns the RMI-IIOP tie wrapping the implementation,
     * servant_to_reference activates that tie on the root POA and yields a reference, and rebind
     * stores the reference, replacing any earlier binding. The first exception ends registration
     * and leaves the earlier objects bound.
     */
    private static void registerObjectsInORB(POA rootPOA) throws NamingException, RemoteException,
            ServantNotActive, WrongPolicy {
        // Runs only after connectToNamingService has succeeded, so JNDIUtil.initialize has already
        // completed for CORBA_HOST and PORT.
        Context ctx = JNDIUtil.getContext();
        log.debug("Registering objects with the ORB");
        // controllers
        RemoteZensariaControllerImpl zensariaController = new RemoteZensariaControllerImpl();
        Servant zensariaControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(zensariaController);
        ctx.rebind(JNDINames.ZENSARIA_CONTROLLER, rootPOA.servant_to_reference(zensariaControllerTie));

        RemoteMetadataControllerImpl metadataController = new RemoteMetadataControllerImpl();
        Servant metadataControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(metadataController);
        ctx.rebind(JNDINames.METADATA_CONTROLLER, rootPOA.servant_to_reference(metadataControllerTie));

        RemoteStatusControllerImpl statusController = new RemoteStatusControllerImpl();
        Servant statusControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(statusController);
        ctx.rebind(JNDINames.STATUS_CONTROLLER, rootPOA.servant_to_reference(statusControllerTie));

        RemoteAboutControllerImpl aboutController = new RemoteAboutControllerImpl();
        Servant aboutControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(aboutController);
        ctx.rebind(JNDINames.ABOUT_CONTROLLER, rootPOA.servant_to_reference(aboutControllerTie));

        RemoteSystemTrayControllerImpl systemTrayController = new RemoteSystemTrayControllerImpl();
        Servant systemTrayControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(systemTrayController);
        ctx.rebind(JNDINames.SYSTEM_TRAY_CONTROLLER, rootPOA.servant_to_reference(systemTrayControllerTie));

        RemoteRepositoryControllerImpl repositoryController = new RemoteRepositoryControllerImpl();
        Servant repositoryControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(repositoryController);
        ctx.rebind(JNDINames.REPOSITORY_CONTROLLER, rootPOA.servant_to_reference(repositoryControllerTie));

        RemoteTranscodingControllerImpl transcodingController = new RemoteTranscodingControllerImpl();
        Servant transcodingControllerTie = (Servant) javax.rmi.CORBA.Util.getTie(transcodingController);
        ctx.rebind(JNDINames.TRANSCODING_CONTROLLER, rootPOA.servant_to_reference(transcodingControllerTie));

        // models
        RemoteZensariaModelImpl zensariaModel = new RemoteZensariaModelImpl();
        Servant zensariaModelTie = (Servant) javax.rmi.CORBA.Util.getTie(zensariaModel);
        ctx.rebind(JNDINames.ZENSARIA_MODEL, rootPOA.servant_to_reference(zensariaModelTie));

        RemoteStatusModelImpl statusModel = new RemoteStatusModelImpl();
        Servant statusModelTie = (Servant) javax.rmi.CORBA.Util.getTie(statusModel);
        ctx.rebind(JNDINames.STATUS_MODEL, rootPOA.servant_to_reference(statusModelTie));

        RemoteMetadataModelImpl metadataModel = new RemoteMetadataModelImpl();
        Servant metadataModelTie = (Servant) javax.rmi.CORBA.Util.getTie(metadataModel);
        ctx.rebind(JNDINames.METADATA_MODEL, rootPOA.servant_to_reference(metadataModelTie));

        RemoteRepositoryModelImpl repositoryModel = new RemoteRepositoryModelImpl();
        Servant repositoryModelTie = (Servant) javax.rmi.CORBA.Util.getTie(repositoryModel);
        ctx.rebind(JNDINames.REPOSITORY_MODEL, rootPOA.servant_to_reference(repositoryModelTie));

        RemoteAboutModelImpl aboutModel = new RemoteAboutModelImpl();
        Servant aboutModelTie = (Servant) javax.rmi.CORBA.Util.getTie(aboutModel);
        ctx.rebind(JNDINames.ABOUT_MODEL, rootPOA.servant_to_reference(aboutModelTie));

        RemoteSystemTrayModelImpl sysTrayModel = new RemoteSystemTrayModelImpl();
        Servant sysTrayModelTie = (Servant) javax.rmi.CORBA.Util.getTie(sysTrayModel);
        ctx.rebind(JNDINames.SYSTEM_TRAY_MODEL, rootPOA.servant_to_reference(sysTrayModelTie));

        RemoteTranscodingModelImpl transcodingModel = new RemoteTranscodingModelImpl();
        Servant transcodingModelTie = (Servant) javax.rmi.CORBA.Util.getTie(transcodingModel);
        ctx.rebind(JNDINames.TRANSCODING_MODEL, rootPOA.servant_to_reference(transcodingModelTie));

    }

    /**
     * Retries because the naming-service process was only just started and may not be listening
     * yet. The counter starts at 5; each failure decrements it and sleeps one second while it is
     * still above zero. The fifth failure takes it to 0, skips the sleep and ends the loop, so at
     * most four seconds are spent sleeping. On total failure the method logs the last error, tears
     * down the partly started server and throws.
     */
    private static void connectToNamingService() {
        int connectRetryCounter = CONNECT_ATTEMPTS;
        boolean connected = false;
        // Keeps only the message of the most recent failure.
        String message = "";
        while ((!connected) && connectRetryCounter > 0) {
            try {
                JNDIUtil.initialize(CORBA_HOST, CorbaConstants.PORT);
                connected = true;
            } catch (Exception e) {
                message = e.getMessage();
                connectRetryCounter--;
                if (connectRetryCounter > 0) {
                    // try again
                    log.debug(String.format("Cannot connect to the Corba Naming service, will try %s more times",
                            connectRetryCounter));
                    ThreadUtils.currentThreadSleep(1000);
                }
            }
        }

        if (!connected) {
            log.error(message);
            // stop
            stopServer();
            throw new RuntimeException("Cannot connect to Corba naming service");
        }
    }

    /**
     * Runnable that keeps its thread inside orb.run until the ORB is shut down.
     */
    private static class ORBServerThread implements Runnable {
        private ORB orb;

        public ORBServerThread(ORB orb) {
            this.orb = orb;
        }

        @Override
        public void run() {
            log.debug("Starting ORB");
            orb.run();
        }

    }

}
