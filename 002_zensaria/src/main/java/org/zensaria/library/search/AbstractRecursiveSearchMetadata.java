/*
 * Base for search metadata whose CDS object id encodes a path: a root, then each folder in turn,
 * then optionally a leaf item. Subclasses build that id with buildIdForTheHierarchy, register it
 * as a command mapping, and record the readable names along the path with addContext. The parent
 * id is then derived from the generated object id by RecursiveIdGenerator.
 */
package org.zensaria.library.search;

import java.util.List;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.RecursiveIdGenerator;
import org.zensaria.upnp.service.contentdirectory.definition.ActionNode;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Tupple;

public abstract class AbstractRecursiveSearchMetadata
  extends AbstractSearchMetadata
{
  public AbstractRecursiveSearchMetadata(Long entityId, MediaFileType fileType, ObjectType objectType, SearchIndexer.SearchCategory category, String searchableValue, Long thumbnailId)
  {
    super(entityId, fileType, objectType, category, searchableValue, thumbnailId);
  }
  
  @Override
  public String generateCDSParentIdentifier(ActionNode node)
    throws CommandNotSuitableForSearchMetadataException
  {
    String objectId = generateCDSIdentifier(node);
    String recursiveParentId = RecursiveIdGenerator.getRecursiveParentId(objectId);
    // When the generator finds no parent in the object id, the superclass's non-recursive rule
    // supplies the parent instead.
    if (recursiveParentId == null)
    {
      return super.generateCDSParentIdentifier(node);
    }
    return recursiveParentId;
  }
  
  protected String buildIdForTheHierarchy(Tupple<Long, String> root, List<Tupple<Long, String>> hierarchy, Long leafId)
  {
    // With no root the result stays the empty string, whatever hierarchy or leaf is given.
    String generatedId = "";
    if (root != null)
    {
      generatedId = RecursiveIdGenerator.generateRepositoryObjectId(root.getValueA(), null, null);
      if ((hierarchy != null) && (hierarchy.size() > 0)) {
        for (Tupple<Long, String> hierarchySegment : hierarchy) {
          // Each call wraps the id built so far as the parent, so segments must run from the top
          // folder down; root 1 with folders 5 and 9 gives one root call and then two folder calls
          // in that order.
          generatedId = RecursiveIdGenerator.generateFolderObjectId(hierarchySegment.getValueA(), generatedId);
        }
      }
      if (leafId != null) {
        generatedId = RecursiveIdGenerator.generateItemObjectId(leafId, generatedId);
      }
    }
    return generatedId;
  }
  
  protected void addContext(Tupple<Long, String> root, List<Tupple<Long, String>> hierarchy, boolean includeLeaf)
  {
    if (root != null)
    {
      addToContext(root.getValueB());
      if (ObjectValidator.isNotNullNorEmpty(hierarchy))
      {
        // Only the second value of each tuple is used. With includeLeaf false the last segment is
        // dropped, because for a folder it is the folder's own name: root "Music" with segments
        // "Rock" and "Live" gives the context Music, Rock.
        int numberOfSegments = includeLeaf ? hierarchy.size() : hierarchy.size() - 1;
        List<Tupple<Long, String>> hierarchyContext = CollectionUtils.getSubList(hierarchy, 0, numberOfSegments);
        for (Tupple<Long, String> hierarchySegment : hierarchyContext) {
          addToContext(hierarchySegment.getValueB());
        }
      }
    }
  }
}
