/*
 * Holds the items of a web-resource repository identified by its repository id, and can rebuild a
 * minimal OnlineRepository of type WEB_RESOURCE for it.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;

import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.WebResourceUrlExtractor;

public class WebResource
  extends OnlineResourceContainer<WebResourceItem, WebResourceUrlExtractor>
  implements Serializable
{
  private static final long serialVersionUID = 6479132581531378435L;
  
  public WebResource(Long onlineRepositoryId)
  {
    super(onlineRepositoryId);
  }
  
  public OnlineRepository toOnlineRepository()
  {
    // Only the type and id are set; the other three constructor arguments are null.
    OnlineRepository repo = new OnlineRepository(OnlineRepository.OnlineRepositoryType.WEB_RESOURCE, null, null, null);
    repo.setId(getOnlineRepositoryId());
    return repo;
  }
}
