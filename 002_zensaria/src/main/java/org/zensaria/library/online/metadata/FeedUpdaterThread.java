/*
 * Runs a background loop that, about once a minute, walks each enabled online repository, gets its
 * items from the manager's cache or by parsing, and fills in each item's technical metadata and
 * thumbnail. Metadata comes first from a cache keyed by the item's cache key, otherwise from an
 * HTTP content-size lookup plus ffmpeg or image probing, and fresh results are cached as clones.
 * Listeners hear of items whose metadata changed. The base-class flags workerRunning,
 * searchingForFiles, isSleeping and dontSleep are shared with other threads; workerRunning is
 * rechecked between steps so a stop takes effect mid-scan.
 */
package org.zensaria.library.online.metadata;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.metadata.AbstractLibraryCheckerThread;
import org.zensaria.library.metadata.FFmpegMetadataRetriever;
import org.zensaria.library.metadata.ImageMetadataRetriever;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.AbstractUrlExtractor;
import org.zensaria.library.online.CannotRetrieveThumbnailException;
import org.zensaria.library.online.ContentURLContainer;
import org.zensaria.library.online.OnlineLibraryManager;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.zensaria.util.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedUpdaterThread
  extends AbstractLibraryCheckerThread
{
  private static final Logger log = LoggerFactory.getLogger(FeedUpdaterThread.class);
  
  private static final int FEED_UPDATER_CHECK_INTERVAL = 1;
  private OnlineLibraryManager onlineManager;
  
  public FeedUpdaterThread(OnlineLibraryManager onlineManager)
  {
    this.onlineManager = onlineManager;
  }
  
  public void run()
  {
    log.info("Started looking for information about online resources");
    // Set before the loop; clearing it from another thread ends the scan after the current step
    // and then the loop.
    workerRunning = true;
    while (workerRunning)
    {
      log.debug("Checking for new and expired online resources");
      searchingForFiles = true;
      

      List<OnlineRepository> repositories = OnlineRepositoryService.getAllRepositories();
      for (OnlineRepository repository : repositories) {
        try
        {
          if ((workerRunning) && (repository.isEnabled()))
          {
            // The repository is looked up again by id, so one that getRepository no longer returns
            // is skipped.
            if (OnlineRepositoryService.getRepository(repository.getId()) != null)
            {
              List<? extends OnlineItem> onlineItems = getOnlineItems(repository);
              Iterator<? extends OnlineItem> it = onlineItems.iterator();
              // Checking workerRunning per item lets a stop request cut a long feed short.
              while ((workerRunning) && (it.hasNext())) {
                OnlineItem feedItem = (OnlineItem)it.next();
                try
                {
                  // Only metadata changes count as an update; a thumbnail change alone does not
                  // notify listeners.
                  boolean updated = false;
                  if (workerRunning) {
                    updated = retrieveTechnicalMetadata(feedItem);
                  }
                  if (workerRunning) {
                    try
                    {
                      // Only the failure matters here: a thumbnail that can't be retrieved is
                      // cleared from the item, and the item is kept.
                      onlineManager.findThumbnail(feedItem.getThumbnail(), feedItem.getUserAgent());
                    }
                    catch (CannotRetrieveThumbnailException tre)
                    {
                      log.warn("An error occured while retrieving thumbnail, will remove it from the item the and will continue", tre);
                     
                      feedItem.setThumbnail(null);
                    }
                  }
                  if (updated) {
                    notifyListenersUpdate(feedItem.getType(), feedItem.getTitle());
                  }
                }
                catch (IOException e)
                {
                  // An IOException, such as a failed probe, is only logged, so the item stays in
                  // the list.
                  log.warn(String.format("Failed to retrieve online item information for %s. It might not play.", new Object[] { feedItem.getContentUrl().toString() }), e);
                }
                catch (Exception e)
                {
                  log.warn("An error occured while scanning for online item information, will remove the item from the feed and will continue", e);
                  

                  // Any other exception drops the item from the list being iterated.
                  it.remove();
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          // A failure for one repository, such as a parse error or missing plugin, doesn't stop
          // the others.
          log.warn("An error occured while scanning for online item information, will continue", e);
        }
      }
      searchingForFiles = false;
      try
      {
        // dontSleep skips one sleep and is reset, so the following pass sleeps as usual.
        if ((workerRunning) && (!dontSleep))
        {
          isSleeping = true;
          // 60000 ms, one minute between passes; an interrupt ends the wait early and resets both
          // flags so the next pass starts at once.
          Thread.sleep(60000L);
          isSleeping = false;
        }
        else
        {
          dontSleep = false;
        }
      }
      catch (InterruptedException e)
      {
        dontSleep = false;
        isSleeping = false;
      }
    }
    log.info("Finished looking for online resources information");
  }
  
  /**
   * FEED and WEB_RESOURCE repositories give the items of their parsed container; any other type is
   * treated as a single URL and yields a list of zero or one item.
   */
  private List<? extends OnlineItem> getOnlineItems(OnlineRepository repository)
    throws OnlineResourceParseException, MissingPluginException
  {
    List<? extends OnlineItem> onlineItems;
    if ((repository.getRepoType() == OnlineRepository.OnlineRepositoryType.FEED) || (repository
      .getRepoType() == OnlineRepository.OnlineRepositoryType.WEB_RESOURCE))
    {
      OnlineResourceContainer<?, ?> resource = onlineManager.findResourceInCacheOrParse(repository);
      onlineItems = (List<? extends OnlineItem>)resource.getItems();
    }
    else
    {
      SingleURLItem item = onlineManager.findSingleURLItemInCacheOrParse(repository);
      // No parsed item gives an empty list instead of null, so the caller's loop simply does
      // nothing.
      onlineItems = item == null ? new ArrayList() : Collections.singletonList(item);
    }
    return onlineItems;
  }
  
  /**
   * Only items that are not completely loaded and still have valid essence are probed; returns
   * true when any metadata was set on the item.
   */
  private boolean retrieveTechnicalMetadata(OnlineItem onlineItem)
    throws IOException
  {
    boolean updated = false;
    if ((!onlineItem.isCompletelyLoaded()) && (onlineItem.isValidEssence()))
    {
      TechnicalMetadata existingMetadata = onlineManager.findTechnicalMetadata(onlineItem.getCacheKey());
      if (existingMetadata != null)
      {
        // A cache hit is cloned so the item and the cache don't share one metadata object.
        onlineItem.setTechnicalMD(existingMetadata.clone());
        updated = true;
      }
      else
      {
        // File size is fetched only when unknown and the item is not live; a malformed URL skips
        // the size silently.
        if ((onlineItem.getTechnicalMD().getFileSize() == null) && (!onlineItem.isLive())) {
          try
          {
            URL contentUrl = new URL(onlineItem.getContentUrl());
            log.debug("Retrieving file size from the URL connection");
            onlineItem.getTechnicalMD().setFileSize(new Long(HttpClient.getContentSize(contentUrl).longValue()));
            
            updated = true;
          }
          catch (MalformedURLException e) {}
        }
        // Each type branch copies the probed fields and caches the result; any other type gets at
        // most the file size.
        if (onlineItem.getType() == MediaFileType.VIDEO)
        {
          VideoMetadata md = new VideoMetadata();
          log.debug(String.format("Retrieving information about the video stream '%s'", new Object[] { onlineItem.getTitle() }));
          retrieveAVMetadata(md, onlineItem);
          onlineItem.getTechnicalMD().setAudioBitrate(md.getAudioBitrate());
          onlineItem.getTechnicalMD().setAudioCodec(md.getAudioCodec());
          onlineItem.getTechnicalMD().setAudioStreamIndex(md.getAudioStreamIndex());
          onlineItem.getTechnicalMD().setBitrate(md.getBitrate());
          onlineItem.getTechnicalMD().setChannels(md.getChannels());
          // Duration is filled only for non-live items that lack one, converted through intValue
          // into a Long.
          if ((!onlineItem.isLive()) && (onlineItem.getTechnicalMD().getDuration() == null) && (md.getDuration() != null)) {
            onlineItem.getTechnicalMD().setDuration(new Long(md.getDuration().intValue()));
          }
          onlineItem.getTechnicalMD().setFps(md.getFps());
          onlineItem.getTechnicalMD().setHeight(md.getHeight());
          onlineItem.getTechnicalMD().setSamplingRate(md.getFrequency());
          onlineItem.getTechnicalMD().setVideoBitrate(md.getVideoBitrate());
          onlineItem.getTechnicalMD().setVideoCodec(md.getVideoCodec());
          onlineItem.getTechnicalMD().setVideoContainer(md.getContainer());
          onlineItem.getTechnicalMD().setVideoStreamIndex(md.getVideoStreamIndex());
          onlineItem.getTechnicalMD().setWidth(md.getWidth());
          onlineItem.getTechnicalMD().setFtyp(md.getFtyp());
          // The H264 levels are copied into a new map, so the item does not share the probe's map.
          onlineItem.getTechnicalMD().setH264Levels(new HashMap<>(md.getH264Levels()));
          onlineItem.getTechnicalMD().setH264Profile(md.getH264Profile());
          onlineItem.getTechnicalMD().setSar(md.getSar());
          storeTechnicalMetadataToCache(onlineItem);
          updated = true;
        }
        else if (onlineItem.getType() == MediaFileType.AUDIO)
        {
          AudioMetadata md = new AudioMetadata();
          log.debug("Retrieving information about the audio stream");
          retrieveAVMetadata(md, onlineItem);
          onlineItem.getTechnicalMD().setAudioContainer(md.getContainer());
          onlineItem.getTechnicalMD().setBitrate(md.getBitrate());
          if ((!onlineItem.isLive()) && (onlineItem.getTechnicalMD().getDuration() == null) && (md.getDuration() != null)) {
            onlineItem.getTechnicalMD().setDuration(new Long(md.getDuration().intValue()));
          }
          onlineItem.getTechnicalMD().setSamplingRate(md.getSampleFrequency());
          onlineItem.getTechnicalMD().setChannels(md.getChannels());
          storeTechnicalMetadataToCache(onlineItem);
          updated = true;
        }
        else if (onlineItem.getType() == MediaFileType.IMAGE)
        {
          ImageMetadata md = new ImageMetadata();
          log.debug("Retrieving information about the image");
          try
          {
            // An invalid image marks the item's essence invalid, so later passes skip it, and is
            // rethrown as IOException so the caller logs it and keeps the item.
            ImageMetadataRetriever.retrieveImageMetadata(md, onlineItem.getContentUrl(), false);
          }
          catch (InvalidMediaFormatException e)
          {
            onlineItem.setValidEssence(false);
            throw new IOException(e);
          }
          onlineItem.getTechnicalMD().setImageContainer(md.getContainer());
          onlineItem.getTechnicalMD().setWidth(md.getWidth());
          onlineItem.getTechnicalMD().setHeight(md.getHeight());
          onlineItem.getTechnicalMD().setChromaSubsampling(md.getChromaSubsampling());
          storeTechnicalMetadataToCache(onlineItem);
          updated = true;
        }
      }
    }
    return updated;
  }
  
  /**
   * Probes audio or video with ffmpeg, retrying at most once: for a container item whose URL
   * expires immediately, the first InvalidMediaFormatException (counter 0) triggers re-extraction
   * of the URL and counter becomes 1; a second failure, or any failure for other items, marks the
   * essence invalid and throws IOException.
   */
  private void retrieveAVMetadata(ItemMetadata md, OnlineItem onlineItem)
    throws IOException
  {
    boolean run = true;
    int counter = 0;
    while (run) {
      try
      {
        // Any metadata object that is not VideoMetadata is cast to AudioMetadata.
        if ((md instanceof VideoMetadata)) {
          FFmpegMetadataRetriever.retrieveMetadata((VideoMetadata)md, FFMPEGWrapper.prepareOnlineContentUrl(onlineItem
            .getContentUrl()), onlineItem.deliveryContext());
        } else {
          FFmpegMetadataRetriever.retrieveAudioMetadata((AudioMetadata)md, FFMPEGWrapper.prepareOnlineContentUrl(onlineItem
            .getContentUrl()), onlineItem.deliveryContext());
        }
        run = false;
      }
      catch (InvalidMediaFormatException e)
      {
        // quickly expiring URLs get re-extracted once before giving up
        if (((onlineItem instanceof OnlineContainerItem)) && (((OnlineContainerItem)onlineItem).isExpiresImmediately()) && (counter == 0))
        {
          OnlineContainerItem<?> containerItem = (OnlineContainerItem)onlineItem;
          counter++;
          log.debug("Cannot get information about the URL, it might have expired already. Trying again.");
          ContentURLContainer container;
          try
          {
            container = AbstractUrlExtractor.extractItemUrl(containerItem.getPlugin(), containerItem);
          }
          catch (Throwable t)
          {
            // Any extractor failure, including errors, surfaces as IOException and ends the retry.
            throw new IOException(t);
          }
          // With no new container the same URL is retried once more.
          if (container != null) {
            onlineItem.setContentUrl(container.getContentUrl());
          }
        }
        else
        {
          onlineItem.setValidEssence(false);
          throw new IOException(e);
        }
      }
    }
  }
  
  /**
   * A clone is cached so later edits to the item don't change the cached copy.
   */
  private void storeTechnicalMetadataToCache(OnlineItem onlineItem)
  {
    onlineManager.storeTechnicalMetadata(onlineItem.getCacheKey(), onlineItem.getTechnicalMD().clone());
  }
}
