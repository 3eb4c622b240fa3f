/*
 * Writes search metadata into one Lucene index, held either on disk under zensaria.home or in
 * memory. For each metadata object it asks the service definition for the action nodes of its
 * category, removes earlier documents with the same index id, and adds one document per node
 * carrying that node's CDS object and parent ids. Removal is by exact match on an indexed field.
 * The writer is opened once in the constructor and released in close.
 */
package org.zensaria.library.search;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.definition.ActionNode;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchIndexer
{
  private static final Logger log = LoggerFactory.getLogger(SearchIndexer.class);
  
  /**
   * The category selects the action nodes from the definition, is stored as an exact-match field
   * and is one input of generateIndexId.
   */
  public static enum SearchCategory
  {
    MOVIES,  EPISODES,  SERIES,  ALBUMS,  MUSIC_TRACKS,  ALBUM_ARTISTS,  FOLDERS,  FILES,  ONLINE_CONTAINERS,  ONLINE_ITEMS;
  }
  
  private boolean inMemory = false;
  /**
   * Tokenized by the analyzer, indexed and stored; used only for the searchable value, so it can
   * be matched word by word.
   */
  private final FieldType indexedTokenizedStored;
  /**
   * Stored for reading back but not indexed, so a query or delete on such a field matches nothing.
   */
  private final FieldType storedNotIndexed;
  /**
   * Indexed as one untokenized term and stored, so these fields can be matched exactly.
   */
  private final FieldType storedIndexed;
  private final IndexWriter writer;
  private final Directory directory;
  
  public SearchIndexer(boolean inMemory)
    throws IOException
  {
    this.inMemory = inMemory;
    this.indexedTokenizedStored = new FieldType(TextField.TYPE_STORED);
    this.storedIndexed = new FieldType(StringField.TYPE_STORED);
    this.storedNotIndexed = new FieldType();
    this.storedNotIndexed.setStored(true);
    this.storedNotIndexed.setIndexed(false);
    this.storedNotIndexed.setTokenized(false);
    this.storedNotIndexed.setStoreTermVectors(false);
    
    this.directory = startDirectory();
    this.writer = startIndexWriter();
    // An immediate commit gives a newly created index a commit point, which a reader needs before
    // it can open the index.
    this.writer.commit();
  }
  
  /**
   * Synchronized, so the delete and the following adds for one object are not interleaved with
   * another metadataAdded call.
   */
  public synchronized void metadataAdded(SearchMetadata searchMetadata)
  {
    log.debug(String.format("Adding term '%s' to search index", new Object[] { searchMetadata.getSearchableValue() }));
    
    Definition definition = Definition.instance();
    List<ActionNode> nodes = definition.findNodesForSearchCategory(searchMetadata.getCategory());
    // Removing by id first turns the call into a replace, dropping every per-node document from an
    // earlier indexing. The writer is opened in CREATE_OR_APPEND, so this runs whenever there is
    // at least one node. With no nodes, nothing is removed or added.
    if (!nodes.isEmpty() && writer.getConfig().getOpenMode() != IndexWriterConfig.OpenMode.CREATE) {
      metadataRemoved("id", searchMetadata.getIndexId());
    }
    // An IOException on one node is logged, and the remaining nodes are still tried.
    for (ActionNode node : nodes) {
      try
      {
        addItemToIndex(searchMetadata, node, this.writer);
      }
      catch (IOException e)
      {
        log.warn(String.format("Could not add entry '%s' to search index: %s", new Object[] { searchMetadata.getSearchableValue(), e.getMessage() }));
      }
    }
  }
  
  /**
   * Must use the same id scheme as getIndexId, or the delete matches nothing. The entries of every
   * file type are removed.
   */
  public void metadataRemoved(SearchIndexer.SearchCategory category, Long entityId)
  {
    for (MediaFileType fileType : MediaFileType.values()) {
      metadataRemoved("id", AbstractSearchMetadata.generateIndexId(category, fileType, entityId));
    }
  }
  
  /**
   * The term matches whole values only, so field must be one of the indexed fields such as id.
   * Deletes reach readers only after the writer commits.
   */
  public void metadataRemoved(String field, String value)
  {
    log.debug(String.format("Removing documents with '%s' of '%s' from search index", new Object[] { field, value }));
    try
    {
      this.writer.deleteDocuments(new Term[] { new Term(field, value) });
    }
    catch (IOException e)
    {
      log.warn(String.format("Could not remove entry with %s '%s' from search index: %s", new Object[] { field, value, e.getMessage() }));
    }
  }
  
  public IndexWriter getWriter()
  {
    return this.writer;
  }
  
  /**
   * This commits immediately, so the emptied index is durable without waiting for a scheduled
   * commit.
   */
  public void deleteIndexEntries()
  {
    try
    {
      this.writer.deleteAll();
      this.writer.commit();
    }
    catch (IOException e)
    {
      log.warn("Failed to delete index entries", e);
    }
  }
  
  /**
   * The writer is closed before the directory it writes to. An IOException from either is logged,
   * not thrown.
   */
  public void close()
  {
    log.info("Closing search index writer");
    try
    {
      this.writer.close();
      this.directory.close();
    }
    catch (IOException e)
    {
      log.warn("Failed to close index writer", e);
    }
  }
  
  /**
   * Thumbnail, context and online repository id are optional. The other getters must not return
   * null, since their values are converted or added unconditionally.
   */
  private synchronized void addItemToIndex(SearchMetadata searchMetadata, ActionNode node, IndexWriter writer)
    throws IOException
  {
    Document doc = new Document();
    try
    {
      addField(doc, "cdsObjectId", searchMetadata.generateCDSIdentifier(node), this.storedNotIndexed);
      addField(doc, "cdsParentId", searchMetadata.generateCDSParentIdentifier(node), this.storedNotIndexed);
      addField(doc, "id", searchMetadata.getIndexId(), this.storedIndexed);
      addField(doc, "entityId", searchMetadata.getEntityId().toString(), this.storedNotIndexed);
      addField(doc, "fileType", searchMetadata.getFileType().toString(), this.storedIndexed);
      addField(doc, "category", searchMetadata.getCategory().toString(), this.storedIndexed);
      addField(doc, "value", searchMetadata.getSearchableValue(), this.indexedTokenizedStored);
      addField(doc, "objectType", searchMetadata.getObjectType().toString(), this.storedNotIndexed);
      if (searchMetadata.getThumbnailId() != null) {
        addField(doc, "thumbnailId", searchMetadata.getThumbnailId().toString(), this.storedNotIndexed);
      }
      if (searchMetadata.getContext().size() > 0) {
        addField(doc, "context", CollectionUtils.listToCSV(searchMetadata.getContext(), "/", true), this.storedNotIndexed);
      }
      if (searchMetadata.getOnlineRepositoryId() != null) {
        addField(doc, "onlineRepoId", searchMetadata.getOnlineRepositoryId().toString(), this.storedIndexed);
      }
      // In CREATE mode the index starts empty, so a plain add is enough. Otherwise metadataAdded
      // has already removed any document with the same id before its nodes are added.
      writer.addDocument(doc);
    }
    catch (CommandNotSuitableForSearchMetadataException e) {
      // the metadata has no mapping for this node, so nothing is indexed for it
    }
  }
  
  /**
   * Lucene's Field rejects a null value, which is why optional values are checked before this
   * call.
   */
  private void addField(Document doc, String fieldName, String value, FieldType type)
  {
    Field pathField = new Field(fieldName, value, type);
    doc.add(pathField);
  }
  
  private IndexWriter startIndexWriter()
    throws IOException
  {
    Analyzer analyzer = new ZensariaSearchAnalyzer(Version.LUCENE_44);
    IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_44, analyzer);
    // Keeps the documents of an existing on-disk index and starts a new index when none exists.
    iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
    // A write lock left by a writer that was never closed would make the IndexWriter constructor
    // fail, so releasing it first lets startup proceed.
    if (IndexWriter.isLocked(this.directory)) {
      IndexWriter.unlock(this.directory);
    }
    return new IndexWriter(this.directory, iwc);
  }
  
  private Directory startDirectory()
    throws IOException
  {
    // A RAMDirectory keeps nothing after close, so the in-memory index starts empty on every run.
    return this.inMemory ? new RAMDirectory() : FSDirectory.open(getSearchIndexFilePath());
  }
  
  private File getSearchIndexFilePath()
  {
    // If zensaria.home is unset, the parent is null and the path resolves against the working
    // directory.
    return new File(System.getProperty("zensaria.home"), "library/search");
  }
}
