/*
 * Serializable event carrying a source, an int id, a message and optional parameters. The models
 * build one and hand it to notifyChanged. It has no setters, and a listener can tell from the id
 * alone which model sent it and what happened.
 */
package org.zensaria.ui.model;

import java.io.Serializable;

public class ModelEvent implements Serializable {
	/**
	 * Ids are grouped by tens per model: 90s application, 100s repository, 110s status, 120s
	 * metadata, 130s transcoding, 140s system tray. Listeners distinguish events only by this
	 * number, so new ids must not reuse an existing one.
	 */
	public static final int ZENSARIA_SERVER_INIT_STATUS_CHANGED = 91;
	public static final int ZENSARIA_SHUTTING_DOWN = 92;

	public static final int REPOSITORY_MODEL_TABLE_ROW_ADDED = 100;
	public static final int REPOSITORY_MODEL_TABLE_ROW_REMOVED = 101;
	public static final int REPOSITORY_MODEL_CHANGED = 102;
	public static final int REPOSITORY_MODEL_RESET = 103;
	public static final int REPOSITORY_MODEL_SAVED = 104;
	public static final int REPOSITORY_MODEL_LIBRARY_UPDATER_STATUS_CHANGED = 105;

	public static final int STATUS_MODEL_STATUS_CHANGED = 110;
	public static final int STATUS_MODEL_CHANGED = 111;
	public static final int STATUS_MODEL_RESET = 112;
	public static final int STATUS_MODEL_SAVED = 113;

	public static final int METADATA_MODEL_STATUS_CHANGED = 120;
	public static final int METADATA_MODEL_CHANGED = 121;
	public static final int METADATA_MODEL_RESET = 122;
	public static final int METADATA_MODEL_SAVED = 123;

	public static final int TRANSCODING_MODEL_CHANGED = 131;
	public static final int TRANSCODING_MODEL_RESET = 132;
	public static final int TRANSCODING_MODEL_SAVED = 133;
	public static final int SYSTRAY_MODEL_RESET = 142;
	private static final long serialVersionUID = -7615986938058918807L;
	private Object source;
	private int id;
	private String message;
	private Object[] parameters;

	/**
	 * Parameters may be null, as every caller in these files passes; getParameters then returns
	 * null.
	 */
	public ModelEvent(Object source, int id, String message, Object[] parameters) {
		this.source = source;
		this.id = id;
		this.message = message;
		this.parameters = parameters;
	}

	public Object getSource() {
		return this.source;
	}

	public int getId() {
		return this.id;
	}

	public String getMessage() {
		return this.message;
	}

	public Object[] getParameters() {
		return this.parameters;
	}
}
