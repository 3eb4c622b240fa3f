package org.zensaria.ui.view;

/**
 * Event a model passes to its views' modelChanged. The id is one of the constants below, grouped
 * by model: 10x repository, 11x status, 12x metadata.
 */
public class ModelEvent {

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

    /**
     * This id sits outside the per-model ranges. Views branch on getId() alone, so every id must
     * stay unique.
     */
    public static final int STATUS_ERROR_INVALID_IP_ADDRESS = 500;

    public static final int METADATA_MODEL_STATUS_CHANGED = 120;
    public static final int METADATA_MODEL_CHANGED = 121;
    public static final int METADATA_MODEL_RESET = 122;
    public static final int METADATA_MODEL_SAVED = 123;

    private static final long serialVersionUID = -7615986938058918807L;

    private Object source;
    private int id;
    private String message;

    /**
     * No argument is checked, so source and message may be null.
     */
    public ModelEvent(Object source, int id, String message) {
	this.source = source;
	this.id = id;
	this.message = message;
    }
    
    /**
     * Get value of source
     * @return value of source
     */
    public Object getSource() {
	return source;
    }

    /**
     * Set new value of source
     * @param argSource new value of source
     */
    public void setSource(Object argSource) {
	source = argSource;
    }

    /**
     * Get value of id
     * @return value of id
     */
    public int getId() {
	return id;
    }

    /**
     * Set new value of id
     * @param argId new value of id
     */
    public void setId(int argId) {
	id = argId;
    }

    /**
     * Get value of message
     * @return value of message
     */
    public String getMessage() {
	return message;
    }

    /**
     * Set new value of message
     * @param argMessage new value of message
     */
    public void setMessage(String argMessage) {
	message = argMessage;
    }

}
