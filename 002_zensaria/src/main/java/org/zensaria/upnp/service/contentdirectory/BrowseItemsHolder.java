package org.zensaria.upnp.service.contentdirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;

/**
 * One page of Browse results. totalMatched counts every match, so it can be larger than the number
 * of items held.
 */
public class BrowseItemsHolder<T extends DirectoryObject> implements Serializable {

  private static final long serialVersionUID = -1985812715117276202L;

  private List<T> items = new ArrayList<>(); //list of DirectoryObjects returned as a result of the Browse action
  private int totalMatched = 0; //total number of items matched for the browse criteria

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> items) {
    this.items = items;
  }

  public int getTotalMatched() {
    return totalMatched;
  }

  public void setTotalMatched(int totalMatched) {
    this.totalMatched = totalMatched;
  }

  /**
   * Size of this page only; compare with getTotalMatched().
   */
  public int getReturnedSize() {
    return items.size();
  }
}
