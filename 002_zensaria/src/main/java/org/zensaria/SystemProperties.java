/*
 * Names the system-property keys used to configure the server. Only string constants are declared,
 * so classes read them by name or by implementing the interface.
 */
package org.zensaria;

public interface SystemProperties {
    public static final String ZENSARIA_HOME = "zensaria.home";

    /**
     * The FFMPEG, DCRAW, plugin and database keys carry no zensaria. prefix, unlike the other
     * nine, so they must be set under exactly these names.
     */
    public static final String FFMPEG_LOCATION = "ffmpeg.location";

    public static final String DCRAW_LOCATION = "dcraw.location";

    public static final String PLUGINS_LOCATION = "plugins.location";

    public static final String PLUGINS_CHECK = "plugins.check";

    public static final String BOUND_ADDRESS = "zensaria.boundAddr";

    public static final String REMOTE_HOST = "zensaria.remoteHost";

    public static final String DB_URL = "dbURL";

    public static final String NETWORK_SOCKET_BUFFER = "zensaria.socketBuffer";

    public static final String ADVERTISEMENT_DURATION = "zensaria.advertisementDuration";

    public static final String DEFAULT_TRANSCODE_FOLDER = "zensaria.defaultTranscodeFolder";

    public static final String USE_FIXED_POINT_ENCODERS = "zensaria.fixedPointEncoders";

    public static final String ONLINE_CONTENT_TIMEOUT = "zensaria.onlineContentTimeout";

    public static final String AUTO_CONSOLE_OPEN = "zensaria.consoleOpen";
}
