/*
 * Serves the UPnP ContentDirectory actions through public methods named after them, each returning
 * an OperationResult that carries output parameters or an InvocationError. Browse resolves the
 * requesting renderer's Profile and AccessGroup and hands off to the shared
 * ContentDirectoryEngine, which may answer from cache. Search goes straight to the definition's
 * ContainerNode and never uses that cache. Both successful paths end in setupSuccessfulResult,
 * where the profile's message builder, created by reflection, renders the items to XML. The
 * SystemUpdateID state variable is raised by incrementUpdateID and reported with each result, and
 * bookmarking or an update can flush the engine's caches.
 */
package org.zensaria.upnp.service.contentdirectory;

import java.lang.reflect.Constructor;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.service.AccessGroupService;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.upnp.protocol.soap.InvocationError;
import org.zensaria.upnp.protocol.soap.OperationResult;
import org.zensaria.upnp.protocol.soap.SOAPParameter;
import org.zensaria.upnp.protocol.soap.SOAPParameters;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.service.StateVariable;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.definition.ContainerNode;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.util.XmlUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ContentDirectory extends Service {
    private static final transient Logger log = LoggerFactory.getLogger(ContentDirectory.class);

    private static final String VAR_A_ARG_TYPE_SortCriteria = "A_ARG_TYPE_SortCriteria";
    private static final String VAR_A_ARG_TYPE_UpdateID = "A_ARG_TYPE_UpdateID";
    private static final String VAR_A_ARG_TYPE_SearchCriteria = "A_ARG_TYPE_SearchCriteria";
    private static final String VAR_A_ARG_TYPE_Index = "A_ARG_TYPE_Index";
    private static final String VAR_A_ARG_TYPE_TagValueList = "A_ARG_TYPE_TagValueList";
    private static final String VAR_SortCapabilities = "SortCapabilities";
    private static final String VAR_SearchCapabilities = "SearchCapabilities";
    private static final String VAR_A_ARG_TYPE_Count = "A_ARG_TYPE_Count";
    private static final String VAR_A_ARG_TYPE_BrowseFlag = "A_ARG_TYPE_BrowseFlag";
    private static final String VAR_SystemUpdateID = "SystemUpdateID";
    private static final String VAR_A_ARG_TYPE_BrowseLetter = "A_ARG_TYPE_BrowseLetter";
    private static final String VAR_A_ARG_TYPE_URI = "A_ARG_TYPE_URI";
    private static final String VAR_A_ARG_TYPE_Featurelist = "A_ARG_TYPE_Featurelist";

    /**
     * Seconds subtracted from a reported playback position before it is stored, so the stored
     * bookmark lies this far before the reported position.
     */
    private static final int BOOKMARK_OFFSET = 10;

    /**
     * Process-wide engine obtained in setupService; the action methods assume setupService has
     * already run.
     */
    private ContentDirectoryEngine engine;

    @Override
    protected void setupService() {
        this.serviceId = "urn:upnp-org:serviceId:ContentDirectory";
        this.serviceType = "urn:schemas-upnp-org:service:ContentDirectory:1";

        // State variables must be registered before any action reads them through
        // getStateVariable.
        setupStateVariables();

        engine = ContentDirectoryEngine.getInstance();
    }

    public OperationResult GetSystemUpdateID() {
        OperationResult result = new OperationResult();
        // Returns the current counter value, which incrementUpdateID raises by one per change.
        result.addOutputParameter("Id", getStateVariable("SystemUpdateID").getValue());
        return result;
    }

    public OperationResult GetSearchCapabilities() {
        OperationResult result = new OperationResult();
        // Both capability values start as empty strings in setupStateVariables, so these two
        // actions return empty strings unless the variables are changed elsewhere.
        result.addOutputParameter("SearchCaps", getStateVariable("SearchCapabilities").getValue());
        return result;
    }

    public OperationResult GetSortCapabilities() {
        OperationResult result = new OperationResult();
        result.addOutputParameter("SortCaps", getStateVariable("SortCapabilities").getValue());
        return result;
    }

    public OperationResult Browse(@SOAPParameters({ @SOAPParameter("ObjectID"), @SOAPParameter("ContainerID") }) String objectID,
            @SOAPParameter("BrowseFlag") String browseFlag, @SOAPParameter("Filter") String filter,
            @SOAPParameter("StartingIndex") int startingIndex, @SOAPParameter("RequestedCount") int requestedCount,
            @SOAPParameter("SortCriteria") String sortCriteria, Renderer renderer) {
        // A null renderer is allowed and only changes which log line is written here.
        if (renderer != null) {
            log.debug(String.format(
                    "Browse() called for renderer %s (profile %s) with parameters: objectID = %s, browseFlag = %s, filter = %s, startIndex = %s, count = %s, sortCriteria = %s",
                    renderer.getName(), renderer.getProfileId(), objectID, browseFlag, filter, startingIndex, requestedCount,
                    sortCriteria));
        } else {
            log.debug(String.format(
                    "Browse() called for unknown renderer with parameters: objectID = %s, browseFlag = %s, filter = %s, startIndex = %s, count = %s, sortCriteria = %s",
                    objectID, browseFlag, filter, startingIndex, requestedCount, sortCriteria));
        }
        OperationResult result = new OperationResult();
        // Profile and access group are resolved even when renderer is null; what they are then is
        // decided by ProfileManager and AccessGroupService.
        Profile rendererProfile = ProfileManager.getProfile(renderer);
        AccessGroup userProfile = AccessGroupService.getAccessGroupForRenderer(renderer);
        try {
            // Browse always asks for ObjectType.ALL and passes false for
            // disablePresentationSettings. The engine validates the flag, applies the profile's id
            // filter and may return a cached holder instead of retrieving again.
            BrowseItemsHolder<DirectoryObject> itemsHolder = engine.browse(objectID, ObjectType.ALL, browseFlag, filter, startingIndex,
                    requestedCount, sortCriteria, rendererProfile, userProfile, false);
            setupSuccessfulResult(result, itemsHolder, filter, rendererProfile);
        } catch (ObjectNotFoundException e) {
            log.warn(String.format("Object with id %s doesn't exist", objectID));
            result.setError(InvocationError.CON_MAN_NO_SUCH_OBJECT);
        } catch (InvalidBrowseFlagException e) {
            // An unsupported BrowseFlag is an argument error, so it maps to INVALID_ARGS rather
            // than ACTION_FAILED; the early return has the same effect as falling through.
            log.warn(e.getMessage());
            result.setError(InvocationError.INVALID_ARGS);
            return result;
        } catch (Exception e) {
            log.warn(String.format("Browse for object id %s failed with exception: %s", objectID, e.getMessage()), e);
            result.setError(InvocationError.ACTION_FAILED);
        }
        return result;
    }

    public OperationResult Search(@SOAPParameter("ContainerID") String containerID,
            @SOAPParameter("SearchCriteria") String searchCriteria, @SOAPParameter("Filter") String filter,
            @SOAPParameter("StartingIndex") int startingIndex, @SOAPParameter("RequestedCount") int requestedCount,
            @SOAPParameter("SortCriteria") String sortCriteria, Renderer renderer) {
        log.debug(String
                .format("Search() called for renderer %s with parameters: containerID = %s, searchCriteria = %s, filter = %s, startIndex = %s, count = %s, sortCriteria = %s",
                        renderer != null ? renderer.getName() : "Unknown", containerID, searchCriteria, filter, startingIndex,
                        requestedCount, sortCriteria));
        OperationResult result = new OperationResult();
        Profile rendererProfile = ProfileManager.getProfile(renderer);
        AccessGroup userProfile = AccessGroupService.getAccessGroupForRenderer(renderer);
        try {
            // The id filter is applied with true here, while the engine's Browse path passes
            // false, so a profile filter can map Search and Browse ids differently.
            if (rendererProfile.getContentDirectoryDefinitionFilter() != null) {
                containerID = rendererProfile.getContentDirectoryDefinitionFilter().filterObjectId(containerID, true);
            }

            // Search bypasses ContentDirectoryEngine, so its results are never read from or stored
            // in the cache regions.
            ContainerNode container = Definition.instance().getContainer(containerID);

            if (container == null) {
                log.warn(String.format("Object with id %s doesn't exist", containerID));
                result.setError(InvocationError.CON_MAN_NO_SUCH_OBJECT);
                return result;
            }

            // The raw SearchCriteria string is parsed before retrieval; any exception from parsing
            // lands in the generic handler and yields ACTION_FAILED.
            BrowseItemsHolder<DirectoryObject> itemsHolder = container.retrieveContainerItems(containerID, ObjectType.ALL,
                    SearchCriteria.parse(searchCriteria), startingIndex, requestedCount, rendererProfile, userProfile, false);
            setupSuccessfulResult(result, itemsHolder, filter, rendererProfile);
        } catch (ObjectNotFoundException e) {
            log.warn(String.format("Container with id %s doesn't exist", containerID));
            result.setError(InvocationError.CON_MAN_NO_SUCH_OBJECT);
        } catch (Exception e) {
            log.warn(String.format("Search in container %s failed with exception: %s", containerID, e.getMessage()), e);
            result.setError(InvocationError.ACTION_FAILED);
        }
        return result;
    }

    /**
     * Stores a resume position for a local media item. A missing renderer or an unrecognised
     * object still yields an empty result with no error; only an unknown container sets
     * CON_MAN_NO_SUCH_OBJECT.
     */
    public OperationResult X_SetBookmark(@SOAPParameter("CategoryType") int categoryType, @SOAPParameter("RID") int rid,
            @SOAPParameter("ObjectID") String objectID, @SOAPParameter("PosSecond") int posSecond, Renderer renderer) {
        OperationResult result = new OperationResult();
        if (renderer == null) {
            log.warn("No associated Renderer exists for the request, will not bookmark the last viewed position");
        } else {
            ContainerNode container = Definition.instance().getContainer(objectID);
            if (container == null) {
                log.warn(String.format("Object with id %s doesn't exist", objectID));
                result.setError(InvocationError.CON_MAN_NO_SUCH_OBJECT);
            } else {
                Profile rendererProfile = ProfileManager.getProfile(renderer);
                // AccessGroup.ANY is passed, so the lookup does not depend on the renderer's
                // access group.
                DirectoryObject object = container.retrieveDirectoryObject(objectID, ObjectType.ALL, rendererProfile, AccessGroup.ANY,
                        false);
                if (object == null || object.getEntityId() == null) {
                    log.warn(String.format("ObjectId %s is not recognized, will not bookmark the last viewed position", objectID));
                } else {
                    // Only entities identified as local media get a bookmark; any other object is
                    // ignored without an error.
                    if (MediaItem.isLocalMedia(object.getEntityId())) {
                        // Example: posSecond 95 stores 85; posSecond 7 stores 0, so the stored
                        // position is never negative.
                        int position = (posSecond >= BOOKMARK_OFFSET) ? posSecond - BOOKMARK_OFFSET : 0;
                        MediaService.setMediaItemBookmark(object.getEntityId(), position);
                        // Every cache region is flushed, so later Browse calls rebuild their
                        // holders instead of serving ones stored before the bookmark changed.
                        engine.clearAllCacheRegions();
                    }
                }
            }
        }
        return result;
    }

    public OperationResult X_GetFeatureList() {
        OperationResult result = new OperationResult();
        // Returns the fixed XML feature list registered in setupStateVariables.
        result.addOutputParameter("FeatureList", getStateVariable("A_ARG_TYPE_Featurelist").getValue());
        return result;
    }

    /**
     * Default form: bumps the update id and flushes every cache region.
     */
    public synchronized void incrementUpdateID() {
        incrementUpdateID(true);
    }

    /**
     * Synchronized so two callers cannot read the same value and lose an increment. The cast
     * relies on SystemUpdateID being created as an Integer. With cleanCache false the counter
     * moves, for example from 5 to 6, while cached holders stay in place.
     */
    public synchronized void incrementUpdateID(boolean cleanCache) {
        Integer currentValue = (Integer) getStateVariable("SystemUpdateID").getValue();
        currentValue = Integer.valueOf(currentValue.intValue() + 1);
        setStateVariable("SystemUpdateID", currentValue);
        if (cleanCache) {
            engine.clearAllCacheRegions();
        }
    }

    /**
     * Registers each state variable with its initial value: most argument-type variables carry
     * null, the two capability strings start empty, and SystemUpdateID starts at 1.
     */
    private void setupStateVariables() {
        stateVariables.add(new StateVariable("A_ARG_TYPE_SortCriteria", null));
        stateVariables.add(new StateVariable("A_ARG_TYPE_UpdateID", null));
        stateVariables.add(new StateVariable("A_ARG_TYPE_SearchCriteria", null));
        stateVariables.add(new StateVariable("A_ARG_TYPE_Index", null));
        stateVariables.add(new StateVariable("A_ARG_TYPE_TagValueList", null));
        stateVariables.add(new StateVariable("SortCapabilities", ""));
        stateVariables.add(new StateVariable("SearchCapabilities", ""));
        stateVariables.add(new StateVariable("A_ARG_TYPE_Count", null));
        stateVariables.add(new StateVariable("A_ARG_TYPE_BrowseFlag", null));
        // SystemUpdateID is the only variable built with two extra constructor arguments; its
        // value must stay an Integer because incrementUpdateID casts it.
        stateVariables.add(new StateVariable("SystemUpdateID", new Integer(1), true, 2000));
        stateVariables.add(new StateVariable("A_ARG_TYPE_BrowseLetter", null));
        stateVariables.add(new StateVariable("A_ARG_TYPE_URI", null));
        stateVariables
                .add(new StateVariable(
                        "A_ARG_TYPE_Featurelist",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Features xmlns=\"urn:schemas-upnp-org:av:avs\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\" urn:schemas-upnp-org:av:avs http://www.upnp.org/schemas/av/avs.xsd\"><Feature name=\"samsung.com_BASICVIEW\" version=\"1\"><container id=\"I\" type=\"object.item.imageItem\"/><container id=\"A\" type=\"object.item.audioItem\"/><container id=\"V\" type=\"object.item.videoItem\"/></Feature></Features>"));
    }

    /**
     * Fills the four output parameters: Result holds the items rendered to an XML string by the
     * profile's builder, NumberReturned and TotalMatches come from the holder, and UpdateID is the
     * current SystemUpdateID.
     */
    private void setupSuccessfulResult(OperationResult result, BrowseItemsHolder<DirectoryObject> itemsHolder, String filter,
            Profile rendererProfile) {
        ContentDirectoryMessageBuilder messageBuilder = instantiateMessageBuilder(filter, rendererProfile);
        Document xmlDocument = messageBuilder.buildXML(itemsHolder.getItems());
        result.addOutputParameter("Result", XmlUtils.getStringFromDocument(xmlDocument, true));
        result.addOutputParameter("NumberReturned", itemsHolder.getReturnedSize());
        result.addOutputParameter("TotalMatches", itemsHolder.getTotalMatched());
        result.addOutputParameter("UpdateID", getStateVariable("SystemUpdateID").getValue());
    }

    /**
     * Creates a new builder on each call via reflection; the profile's class must have a public
     * constructor taking the filter String. A null class or any reflection failure becomes a
     * RuntimeException, which Browse and Search turn into ACTION_FAILED.
     */
    private <T extends ContentDirectoryMessageBuilder> ContentDirectoryMessageBuilder instantiateMessageBuilder(String filter,
            Profile rendererProfile) {
        Class<?> builderClass = rendererProfile.getContentDirectoryMessageBuilder();
        if (builderClass == null) {
            throw new RuntimeException("MessageBuilder class not defined in Profile");
        }
        try {
            Constructor<?> c = builderClass.getConstructor(new Class[] { String.class });
            return (ContentDirectoryMessageBuilder) c.newInstance(new Object[] { filter });
        } catch (Exception e) {
            throw new RuntimeException(String.format("Cannot instantiate ContentDirectoryMessageBuilder. Message: %s", e.getMessage()),
                    e);
        }
    }
}
