/*
 * Task that commits the index through SearchManager on a schedule. The IOException is logged
 * rather than thrown, because a scheduled executor stops rerunning a task that throws.
 */
package org.zensaria.library.search;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchIndexCommitter
  implements Runnable
{
  private static final Logger log = LoggerFactory.getLogger(SearchIndexCommitter.class);
  
  @Override
  public void run()
  {
    try
    {
      SearchManager.getInstance().commitIndex();
    }
    catch (IOException e)
    {
      log.warn(String.format("Could not commit search index: %s", new Object[] { e.getMessage() }));
    }
  }
}
