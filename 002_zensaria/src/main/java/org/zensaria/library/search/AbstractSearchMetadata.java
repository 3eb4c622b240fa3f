package org.zensaria.library.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.definition.ActionNode;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.upnp.service.contentdirectory.definition.DefinitionNode;
import org.zensaria.upnp.service.contentdirectory.definition.StaticDefinitionNode;
import org.zensaria.util.ObjectValidator;

/**
 * Base of the indexed entries. The CDS id of an entry is built along the definition: the id of the
 * node's parent, then the node's id prefix with the id mapped for the node's command.
 */
public abstract class AbstractSearchMetadata
  implements SearchMetadata
{
  private final Long entityId;
  private final MediaFileType fileType;
  private final ObjectType objectType;
  private final SearchIndexer.SearchCategory category;
  private final String searchableValue;
  private final Long thumbnailId;
  /**
   * Internal ids keyed by the command class name, as action nodes name their command.
   */
  private final Map<String, Object> commandMappings = new HashMap<String, Object>();
  private final List<String> context = new ArrayList<String>();
  
  public AbstractSearchMetadata(Long entityId, MediaFileType fileType, ObjectType objectType, SearchIndexer.SearchCategory category, String searchableValue, Long thumbnailId)
  {
    this.entityId = entityId;
    this.fileType = fileType;
    this.objectType = objectType;
    this.category = category;
    this.searchableValue = searchableValue;
    this.thumbnailId = thumbnailId;
  }
  
  /**
   * The index id that deletes and updates use. It holds the file type, as a folder is indexed once
   * for each type of media it holds.
   */
  public static String generateIndexId(SearchIndexer.SearchCategory category, MediaFileType fileType, Long entityId)
  {
    return category.name() + "_" + fileType.name() + "_" + entityId;
  }
  
  @Override
  public String generateCDSIdentifier(ActionNode node)
    throws CommandNotSuitableForSearchMetadataException
  {
    Object internalId = this.commandMappings.get(node.getCommandClass());
    if (internalId == null) {
      throw new CommandNotSuitableForSearchMetadataException();
    }
    return generateNodeIdentifier(node.getParent()) + Definition.LEVEL_SEPARATOR + node.getIdPrefix() + Definition.PREFIX_SEPARATOR + internalId;
  }
  
  /**
   * The id of the container the node lists this entry in.
   */
  @Override
  public String generateCDSParentIdentifier(ActionNode node)
    throws CommandNotSuitableForSearchMetadataException
  {
    return generateNodeIdentifier(node.getParent());
  }
  
  @Override
  public String getIndexId()
  {
    return generateIndexId(this.category, this.fileType, this.entityId);
  }
  
  @Override
  public Long getEntityId()
  {
    return this.entityId;
  }
  
  @Override
  public MediaFileType getFileType()
  {
    return this.fileType;
  }
  
  @Override
  public SearchIndexer.SearchCategory getCategory()
  {
    return this.category;
  }
  
  @Override
  public String getSearchableValue()
  {
    return this.searchableValue;
  }
  
  @Override
  public ObjectType getObjectType()
  {
    return this.objectType;
  }
  
  @Override
  public Long getThumbnailId()
  {
    return this.thumbnailId;
  }
  
  @Override
  public List<String> getContext()
  {
    return this.context;
  }
  
  @Override
  public Long getOnlineRepositoryId()
  {
    return null;
  }
  
  protected void addCommandMapping(Class<?> commandClass, Object id)
  {
    this.commandMappings.put(commandClass.getName(), id);
  }
  
  /**
   * Empty values are left out.
   */
  protected void addToContext(String value)
  {
    if (ObjectValidator.isNotEmpty(value)) {
      this.context.add(value);
    }
  }
  
  /**
   * A static node gives its own id; an action node gives the id this entry has under it.
   */
  private String generateNodeIdentifier(DefinitionNode node)
    throws CommandNotSuitableForSearchMetadataException
  {
    if ((node instanceof ActionNode)) {
      return generateCDSIdentifier((ActionNode)node);
    }
    return ((StaticDefinitionNode)node).getId();
  }
}
