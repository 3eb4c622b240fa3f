/*
 * A definition node tied to a Command class named by string, which it builds through the inherited
 * reflective helpers. Single-object lookups go through executeRetrieveItemAction, which builds the
 * command with start 0 and count 1 and asks it for one item. A recursive action hands both listing
 * and counting wholly to its command. A non-recursive one browses and counts through its child
 * nodes, as a plain container does. The parser builds each instance and calls validate before
 * attaching it to its parent.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.search.SearchIndexer;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.BrowseItemsHolder;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.Command;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionNode extends ContainerNode {
	private static final Logger log = LoggerFactory.getLogger(ActionNode.class);
	/**
	 * Fully qualified name loaded with Class.forName in instantiateCommand; the class must
	 * implement Command and expose the eleven-argument constructor looked up there.
	 */
	private String commandClass;
	/**
	 * Handed to every command built for this node; validate rejects an empty value.
	 */
	private String idPrefix;
	/**
	 * When true, listing and counting skip the child nodes and go straight to the command.
	 */
	private boolean recursive;
	/**
	 * Built by the parser from the whitespace-separated searchCategory attribute; an empty list
	 * when the attribute is absent.
	 */
	private List<SearchIndexer.SearchCategory> searchCategories;

	public ActionNode(String commandClassName, String idPrefix, ObjectClassType containerClass,
			ObjectClassType itemClass, DefinitionNode parent, String cacheRegion, boolean recursive,List<SearchIndexer.SearchCategory> searchCategories) {
		super(containerClass, parent, cacheRegion);
		// The super constructor takes only the container class, so the item class is set here on
		// the inherited field.
		this.itemClass = itemClass;
		this.commandClass = commandClassName;
		this.idPrefix = idPrefix;
		this.recursive = recursive;
		this.searchCategories=searchCategories;
	}

	@Override
	public DirectoryObject retrieveDirectoryObject(String objectId, ObjectType objectType, Profile rendererProfile,
			AccessGroup userProfile, boolean disablePresentationSettings) {
       // The requested object id is passed on as the command's container id.
       return executeRetrieveItemAction(objectId, objectType, rendererProfile, userProfile, disablePresentationSettings);
	}
	
	@Override
	public void validate() throws ContentDirectoryDefinitionException {
		// Does not call super.validate, so unlike ContainerNode a null container class passes as
		// long as an item class is given.
		if (containerClass==null && itemClass==null)
		{
			throw new ContentDirectoryDefinitionException("Container class or Item class must be provided in definition.");
		}
		if (ObjectValidator.isEmpty(commandClass))
		{
			throw new ContentDirectoryDefinitionException("Action Command not provided.");
		}
		if (ObjectValidator.isEmpty(idPrefix))
		{
			throw new ContentDirectoryDefinitionException("Action idPrefix not provided.");
		}
		// A recursive action's listing comes only from its command, so any child nodes would never
		// be browsed.
		if (recursive && !childNodes.isEmpty())
		{
			throw new ContentDirectoryDefinitionException("Recursive Actions cannot include any children nodes.");
		}
	}

	@Override
	public BrowseItemsHolder<DirectoryObject> retrieveContainerItems(String containerId, ObjectType objectType,
			SearchCriteria searchCriteria, int startIndex, int count, Profile rendererProfile,
			AccessGroup userProfile, boolean disablePresentationSettings) {
		// Zero means no limit, matching the convention in ContainerNode.retrieveContainerItems.
		if (count == 0) {
			count = Integer.MAX_VALUE;
		}

		if (recursive) {
			// The whole page, including startIndex and count, is delegated to the command;
			// executeListAction applies the profile's container-class filter.
			BrowseItemsHolder<DirectoryObject> holder = executeListAction(containerId, objectType, searchCriteria,
					getCommandClass(), getContainerClass(), getItemClass(), rendererProfile, userProfile, getIdPrefix(),
					startIndex, count, disablePresentationSettings);
			return holder;
		}
		return super.retrieveContainerItems(containerId, objectType, searchCriteria, startIndex, count,
				rendererProfile, userProfile, disablePresentationSettings);
	}

	@Override
	public int retrieveContainerItemsCount(String containerId, ObjectType objectType, SearchCriteria searchCriteria,
			AccessGroup userProfile, boolean disablePresentationSettings) {
		if (recursive) {
			// The count command gets an empty id prefix, no class types and no renderer profile; a
			// failed instantiation or command yields 0.
			int count = executeCountAction(containerId, objectType, searchCriteria, getCommandClass(), userProfile, "",disablePresentationSettings);
			return count;
		}
		return super.retrieveContainerItemsCount(containerId, objectType, searchCriteria, userProfile, disablePresentationSettings);
	}
	
	protected <T extends DirectoryObject> T executeRetrieveItemAction(String containerId,
			ObjectType objectType, Profile rendererProfile, AccessGroup userProfile, boolean disablePresentationSettings) {
		// The renderer profile must be non-null here; its optional filter may swap the container
		// class for this id.
		ObjectClassType containerClassType = containerClass;
		if (rendererProfile.getContentDirectoryDefinitionFilter()!=null) {
			containerClassType = rendererProfile.getContentDirectoryDefinitionFilter().filterContainerClassType(containerClassType, containerId);
		}
		
		// Search criteria are null and the window is start 0, count 1, since only one object is
		// wanted.
		Command<T> command = instantiateCommand(containerId, objectType, null, commandClass, containerClassType,
			itemClass, rendererProfile, userProfile, idPrefix, 0, 1, disablePresentationSettings);
		// Null means the command class could not be loaded or built; the failure has already been
		// logged.
		if (command == null) return null;
		try {
			return command.retrieveItem();
		} catch (CommandExecutionException e) {
			// Command failures are logged and turned into a null result, so callers must handle
			// null.
			log.error(String.format("Cannot retrieve results of action command: %s", e.getMessage()),e);
			return null;
		}
	}

	public String getCommandClass() {
		return commandClass;
	}

	public String getIdPrefix() {
		return idPrefix;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public List<SearchIndexer.SearchCategory> getSearchCategories() {
		return searchCategories;
	}
}
