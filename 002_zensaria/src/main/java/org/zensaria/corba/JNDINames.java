/*
 * Defines the naming-service names under which ORBServer.registerObjectsInORB binds its remote
 * objects, one name per controller and one per model. Each of the fourteen strings must stay
 * distinct, because rebind replaces whatever was bound earlier under the same name.
 */
package org.zensaria.corba;

public class JNDINames {

	// objects
	public static final String STATUS_CONTROLLER = "statusController";
	public static final String REPOSITORY_CONTROLLER = "repositoryController";
	public static final String SYSTEM_TRAY_CONTROLLER = "systemTrayController";
	public static final String ABOUT_CONTROLLER = "aboutController";
	public static final String METADATA_CONTROLLER = "metadataController";
	public static final String TRANSCODING_CONTROLLER = "transcodingController";
	public static final String ZENSARIA_CONTROLLER = "zensariaController";

	/**
	 * Model names pair with the controller names above, seven of each.
	 */
	public static final String STATUS_MODEL = "statusModel";
	public static final String ZENSARIA_MODEL = "zensariaModel";
	public static final String REPOSITORY_MODEL = "repositoryModel";
	public static final String METADATA_MODEL = "metadataModel";
	public static final String ABOUT_MODEL = "aboutModel";
	public static final String SYSTEM_TRAY_MODEL = "systemTrayModel";
	public static final String TRANSCODING_MODEL = "transcodingModel";

}
