/*
 * Item of a WebResource container that records its parent and position, keeps a map of extra
 * string details, and converts into the library-level WebResourceItem.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WebResourceItem
  extends OnlineContainerItem<WebResource>
  implements Serializable
{
  private static final long serialVersionUID = 6334150099157949087L;
  /**
   * Starts empty and is returned directly by getAdditionalInfo, so callers fill it in place;
   * toContainerItem passes this map to setAdditionalInfo.
   */
  private Map<String, String> additionalInfo = new HashMap();
  
  /**
   * The order value is stored as given, without checks.
   */
  public WebResourceItem(WebResource parent, int order)
  {
    parentContainer = parent;
    this.order = order;
  }
  
  /**
   * Builds the item type of the same simple name in org.zensaria.library.online from the title,
   * date and additional info.
   */
  public org.zensaria.library.online.WebResourceItem toContainerItem()
  {
    org.zensaria.library.online.WebResourceItem item = new org.zensaria.library.online.WebResourceItem();
    item.setTitle(title);
    item.setReleaseDate(date);
    item.setAdditionalInfo(additionalInfo);
    return item;
  }
  
  public Map<String, String> getAdditionalInfo()
  {
    return additionalInfo;
  }
}
