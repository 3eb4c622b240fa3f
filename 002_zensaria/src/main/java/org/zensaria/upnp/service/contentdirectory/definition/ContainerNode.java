/*
 * Abstract base for definition nodes that hold child nodes and expose them as one flat, paged
 * browse result. Static child containers either appear as a single entry, are skipped when
 * disabled, or have their own children inlined, depending on the settings from
 * Definition.instance(). Action children are run through Command objects built by reflection.
 * Paging works by threading two one-element arrays, returned and totalFound, through the recursive
 * findContainerItems calls, so every level shares the same running counts.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.BrowseItemsHolder;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.Command;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ContainerNode extends DefinitionNode {
	private static final Logger log = LoggerFactory.getLogger(ContainerNode.class);
	/**
	 * Live list that the parser appends to while building the tree; the order here is the browse
	 * order.
	 */
	protected List<DefinitionNode> childNodes = new ArrayList<DefinitionNode>();

	public ContainerNode(ObjectClassType objectClass, DefinitionNode parent, String cacheRegion) {
		super(objectClass, parent, cacheRegion);
	}

	public BrowseItemsHolder<DirectoryObject> retrieveContainerItems(String containerId, ObjectType objectType,
			SearchCriteria searchCriteria, int startIndex, int count, Profile rendererProfile,
			AccessGroup userProfile, boolean disablePresentationSettings) {
		BrowseItemsHolder<DirectoryObject> resultHolder = new BrowseItemsHolder<DirectoryObject>();
		List<DirectoryObject> items = new ArrayList<DirectoryObject>();
		// One-element arrays serve as mutable counters shared with recursive findContainerItems
		// calls.
		int totalFound[] = new int[1];
		int returned[] = new int[1];
		if (count == 0) {
			count = Integer.MAX_VALUE;
		}
		items = findContainerItems(containerId, objectType, searchCriteria, startIndex, count, returned, totalFound,
				rendererProfile, userProfile, disablePresentationSettings);

		// Cuts off any items beyond the requested count; the total still reports every match.
		resultHolder.setItems(items.size() < count ? items : items.subList(0, count));
		resultHolder.setTotalMatched(totalFound[0]);
		return resultHolder;
	}

	public int retrieveContainerItemsCount(String containerId, ObjectType objectType,
			SearchCriteria searchCriteria, AccessGroup userProfile, boolean disablePresentationSettings) {
		// Static children count as one each, inlined containers add their own count, and action
		// children add their command's count.
		int totalFound = 0;
		Definition def = Definition.instance();
		for (DefinitionNode childNode : childNodes) {
			if (childNode instanceof StaticDefinitionNode) {
				String childNodeId = ((StaticDefinitionNode) childNode).getId();
				if (def.isDisabledContainer(childNodeId,disablePresentationSettings)) continue;
				// Static children are containers, so object types without container support count
				// none of them.
				if (!objectType.supportsContainers()) {
					continue;
				}
				
				if (def.isOnlyShowContentsOfContainer(childNodeId,disablePresentationSettings)) {
					// Only StaticContainerNode children are inlined; another static node marked
					// this way adds nothing.
					if (childNode instanceof StaticContainerNode) {
						StaticContainerNode disabledContainerNode = (StaticContainerNode) childNode;
						totalFound += disabledContainerNode.retrieveContainerItemsCount(disabledContainerNode.getId(),objectType,
								searchCriteria, userProfile, disablePresentationSettings);
					}
					continue;
				}
				totalFound++;
			} else {
				// Any child that is not a StaticDefinitionNode is cast to ActionNode; its command
				// receives this container's id together with the child's own prefix.
				int count = executeCountAction(containerId, objectType, searchCriteria,
						((ActionNode) childNode).getCommandClass(), userProfile, ((ActionNode) childNode).getIdPrefix(), disablePresentationSettings);
				totalFound += count;
			}
		}
		return totalFound;
	}

	@Override
	public void validate() throws ContentDirectoryDefinitionException {
		super.validate();
		// Container nodes need a container class, unlike ActionNode, which overrides this check.
		if (containerClass == null) {
			throw new ContentDirectoryDefinitionException("Container class not provided in definition.");
		}
	}

	protected List<DirectoryObject> findContainerItems(String containerId, ObjectType objectType,
			SearchCriteria searchCriteria, Integer startIndex, Integer requestedCount, int[] returned, int[] totalFound,
			Profile rendererProfile, AccessGroup userProfile, boolean disablePresentationSettings) {
		List<DirectoryObject> items = new ArrayList<DirectoryObject>();
		Definition def = Definition.instance();
		for (DefinitionNode node : childNodes) {
			// Non-browsable static containers add neither items nor count.
			if (node instanceof StaticContainerNode) {
				StaticContainerNode staticContainer = (StaticContainerNode) node;
				if (staticContainer.isBrowsable()) {
					if (def.isDisabledContainer(staticContainer.getId(),disablePresentationSettings))
						continue;
					if (!objectType.supportsContainers()) {
						continue;
					}
					// Once the page is full, the loop only keeps counting totals so the matched
					// count stays correct.
					if (returned[0] < requestedCount) {
						if (def.isEnabledContainer(staticContainer.getId(),disablePresentationSettings)) {
							// totalFound[0] is this entry's overall position; it is added only if
							// it lies at or after startIndex.
							if (startIndex <= totalFound[0]) {
								items.add(staticContainer.retrieveDirectoryObject(staticContainer.getId(), objectType,
										rendererProfile, userProfile, disablePresentationSettings));
								returned[0]++;
							}
							totalFound[0]++;
						} else {
							// A container that is neither disabled nor shown is inlined: its
							// children are listed in its place, sharing the same counters.
							items.addAll(staticContainer.findContainerItems(staticContainer.getId(), objectType,
									searchCriteria, startIndex, requestedCount, returned, totalFound, rendererProfile,
									userProfile, disablePresentationSettings));
						}
					} else if (def.isEnabledContainer(staticContainer.getId(),disablePresentationSettings)) {
						totalFound[0]++;
					} else {
						// Past the page, an inlined container adds its child count instead of its
						// items.
						totalFound[0] += staticContainer.retrieveContainerItemsCount(staticContainer.getId(),
								objectType, searchCriteria, userProfile, disablePresentationSettings);
					}
				}
			} else {
				// Converts the overall start into an offset within this action. For example, with
				// startIndex 2 and one static entry already counted but not returned (totalFound
				// 1, returned 0), from = max(0, 2 - 1 + 0) = 1. The action then asks for count 3
				// minus 0 returned; if it reports 10 matches and returns 3, totalFound becomes 11
				// and returned becomes 3.
				int from = Math.max(0, startIndex - totalFound[0] + returned[0]);
				BrowseItemsHolder<DirectoryObject> holder = executeListAction(containerId, objectType, searchCriteria,
						((ActionNode) node).getCommandClass(), node.getContainerClass(), node.getItemClass(),
						rendererProfile, userProfile, ((ActionNode) node).getIdPrefix(), from, requestedCount
								- returned[0], disablePresentationSettings);
				// A null holder means the command could not be built; that child then adds
				// nothing.
				if (holder != null) {
					totalFound[0] += holder.getTotalMatched();
					returned[0] += holder.getReturnedSize();
					items.addAll(holder.getItems());
				}

			}

		}
		return items;
	}

	protected <T extends DirectoryObject> Command<T> instantiateCommand(String containerId, ObjectType objectType,
			SearchCriteria searchCriteria, String commandClass, ObjectClassType containerClassType,
			ObjectClassType itemClassType, Profile rendererProfile, AccessGroup userProfile, String idPrefix,
			int startIndex, int count, boolean disablePresentationSettings) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> clazz = (Class<T>) Class.forName(commandClass);
			if (Command.class.isAssignableFrom(clazz)) {
				// The constructor must match exactly this parameter order; any other signature
				// throws and lands in the catch below.
				Constructor<T> c = clazz.getConstructor(String.class, ObjectType.class, SearchCriteria.class,
						ObjectClassType.class, ObjectClassType.class, Profile.class, AccessGroup.class, String.class,
						int.class, int.class, boolean.class);
				@SuppressWarnings("unchecked")
				Command<T> command = (Command<T>) c.newInstance(containerId, objectType, searchCriteria,
						containerClassType, itemClassType, rendererProfile, userProfile, idPrefix, startIndex, count,
						disablePresentationSettings);
				return command;
			} else {
				log.error(String.format("Cannot instantiate Command %s because it doesn't implement Command interface",
						commandClass));
			}
		} catch (Exception e) {
			// Every reflection failure is logged without a stack trace and reported as a null
			// command.
			log.error(String.format("Cannot instantiate Command %s: %s", commandClass, e.getMessage()));
		}
		return null;
	}

	protected <T extends DirectoryObject> int executeCountAction(String containerId, ObjectType objectType,
			SearchCriteria searchCriteria, String commandClass, AccessGroup userProfile, String idPrefix, boolean disablePresentationSettings) {
		// Counting needs no classes or renderer profile, so nulls are passed with a start and
		// count of 0.
		Command<T> command = instantiateCommand(containerId, objectType, searchCriteria, commandClass, null, null,
				null, userProfile, idPrefix, 0, 0, disablePresentationSettings);
		if (command == null) return 0;
		try {
			return command.retrieveItemCount();
		} catch (CommandExecutionException e) {
			log.error(String.format("Cannot retrieve results of action count command: %s", e.getMessage()),e);
			return 0;
		}
	}

	protected <T extends DirectoryObject> BrowseItemsHolder<T> executeListAction(String containerId,
			ObjectType objectType, SearchCriteria searchCriteria, String commandClass,
			ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
			AccessGroup userProfile, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
		ObjectClassType filteredContainerClassType = containerClassType;
		// Dereferences rendererProfile, so callers of the list path must supply one.
		if (rendererProfile.getContentDirectoryDefinitionFilter()!=null) {
			filteredContainerClassType = rendererProfile.getContentDirectoryDefinitionFilter().filterContainerClassType(containerClassType, containerId);
		}
			Command<T> command = instantiateCommand(containerId, objectType, searchCriteria, commandClass,
					filteredContainerClassType, itemClassType, rendererProfile, userProfile, idPrefix, startIndex,
					count, disablePresentationSettings);
		if (command == null) return null;
		try {
			return command.retrieveItemList();
		} catch (CommandExecutionException e) {
			log.error(String.format("Cannot retrieve results of action command: %s", e.getMessage()),e);
			// Unlike the count and single-item paths, a failing list command is rethrown unchecked
			// rather than swallowed.
			throw new RuntimeException(e);
		}
	}

	public List<DefinitionNode> getChildNodes() {
		// Returns the live list, not a copy, so the parser can fill it.
		return childNodes;
	}

}
