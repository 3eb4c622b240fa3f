/*
 * Indexes and unindexes library items by passing SearchMetadataFactory's output to the search
 * indexers. Local media goes to the local indexer and is removed by (category, id) pairs. Online
 * items go to the online indexer and are removed by repository id rather than one item at a time.
 */
package org.zensaria.library.local.service;

import java.util.List;

import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.entities.Series;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.online.metadata.OnlineContainerItem;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.library.online.metadata.OnlineResourceContainer;
import org.zensaria.library.search.SearchIndexer.SearchCategory;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.search.SearchMetadata;
import org.zensaria.util.Tupple;

public class SearchService {

	public static void makeVideoSearchable(Long mediaItemId, VideoMetadata metadata, Video video, Repository repository, Series series,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		makeSearchable(SearchMetadataFactory.videoMetadata(mediaItemId, metadata, video, repository, series, folderHierarchy), false);
	}
	
	public static void makeVideoUnsearchable(Long mediaItemId, Video video) {
		makeUnsearchable(SearchMetadataFactory.videoIndexIds(mediaItemId, video));
	}

	public static void makeAudioSearchable(Long mediaItemId, AudioMetadata metadata, MusicTrack song, Repository repository,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		makeSearchable(SearchMetadataFactory.audioMetadata(mediaItemId, metadata, song, repository, folderHierarchy), false);
	}

	public static void makeAudioUnsearchable(Long mediaItemId, MusicTrack song) {
		makeUnsearchable(SearchMetadataFactory.audioIndexIds(mediaItemId, song));
	}
	
	public static void makeImageSearchable(Long mediaItemId, Image image, Repository repository,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		makeSearchable(SearchMetadataFactory.imageMetadata(mediaItemId, image, repository, folderHierarchy), false);
	}
	
	public static void makeImageUnsearchable(Long mediaItemId, Image image) {
		makeUnsearchable(SearchMetadataFactory.imageIndexIds(mediaItemId, image));
	}
	
	public static void makeOnlineSearchable(OnlineItem item,
			OnlineResourceContainer<? extends OnlineContainerItem<?>, ?> container, OnlineRepository repo) {
		// The true flag routes these entries to the online indexer instead of the local one.
		makeSearchable(SearchMetadataFactory.onlineMetadata(item, container, repo), true);
	}

	public static void makeOnlineUnsearchable(Long onlineRepositoryId) {
		// Removal matches the field named onlineRepoId against the repository id as text, so
		// individual online items cannot be removed through this class.
		SearchManager.getInstance().onlineIndexer().metadataRemoved("onlineRepoId", onlineRepositoryId.toString());
	}
	
	/**
	 * Each entry is handed to the indexer separately, and an empty list changes nothing.
	 * SearchManager.getInstance() is looked up again for every entry.
	 */
	private static void makeSearchable(List<SearchMetadata> smd, boolean online) {
		for (SearchMetadata md : smd) {
			if (!online) {
				SearchManager.getInstance().localIndexer().metadataAdded(md);
			} else {
				SearchManager.getInstance().onlineIndexer().metadataAdded(md);
			}
		}
	}
	
	/**
	 * Each pair holds a category and then a media item id, as built by the factory's index id
	 * methods; removal always targets the local indexer.
	 */
	private static void makeUnsearchable(List<Tupple<SearchCategory, Long>> idsToRemove) {
		for (Tupple<SearchCategory, Long> pair : idsToRemove) {
			SearchManager.getInstance().localIndexer().metadataRemoved(pair.getValueA(), pair.getValueB());
		}
	}
}
