/*
 * Lazily created singleton that owns the search engine. It holds a disk-backed indexer for local
 * media, a memory-backed indexer for online content, a Searcher over both that is built on first
 * request, and a single-thread scheduler that commits the local index. getInstance creates
 * everything on first use, and closeSearchEngine releases it.
 */
package org.zensaria.library.search;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchManager
{
  private static final Logger log = LoggerFactory.getLogger(SearchManager.class);
  private static SearchManager instance;
  private SearchIndexer localIndexer;
  private SearchIndexer onlineIndexer;
  private Searcher searcher;
  private ScheduledExecutorService commitExecutorService = Executors.newSingleThreadScheduledExecutor();
  
  private SearchManager()
    throws IOException
  {
    log.info("Starting up search engine");
    this.localIndexer = new SearchIndexer(false);
    this.onlineIndexer = new SearchIndexer(true);
    // The first commit runs after 10 seconds, then 30 seconds after each run ends, so commits
    // never overlap.
    this.commitExecutorService.scheduleWithFixedDelay(new SearchIndexCommitter(), 10L, 30L, TimeUnit.SECONDS);
  }
  
  public static synchronized SearchManager getInstance()
  {
    // A failed construction leaves instance null, so a later call tries again.
    if (instance == null) {
      try
      {
        instance = new SearchManager();
      }
      catch (IOException e)
      {
        throw new RuntimeException("Cannot instantiate search engine: " + e.getMessage(), e);
      }
    }
    return instance;
  }
  
  public void closeSearchEngine()
  {
    this.localIndexer.close();
    this.onlineIndexer.close();
    if (this.searcher != null) {
      this.searcher.close();
    }
    // shutdown stops further scheduled commits but does not wait for a commit already running.
    this.commitExecutorService.shutdown();
  }
  
  public SearchIndexer localIndexer()
  {
    return this.localIndexer;
  }
  
  public SearchIndexer onlineIndexer()
  {
    return this.onlineIndexer;
  }
  
  public synchronized Searcher searcher()
  {
    if (this.searcher == null) {
      try
      {
        this.searcher = new Searcher(this.localIndexer, this.onlineIndexer);
      }
      catch (IOException e)
      {
        throw new RuntimeException("Cannot initialize searcher, the index is possibly corrupted.", e);
      }
    }
    return this.searcher;
  }
  
  public synchronized void commitIndex()
    throws IOException
  {
    log.debug("Committing search index");
    // Only the local indexer's writer is committed here.
    localIndexer().getWriter().commit();
  }
}
