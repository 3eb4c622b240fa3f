/*
 * Turns a library entity into the search entries to index for it, and into the (category, id)
 * pairs used to remove it again. The video, audio and image builders each add category-specific
 * entries first. They then add a file entry, then one folder entry per level of the folder path.
 * Online items yield an item entry and, for container items, a container entry as well. A null
 * repository or folder hierarchy is tolerated: the file entry gets null for it, and no folder
 * entries are made.
 */
package org.zensaria.library.local.service;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.entities.Series;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.metadata.OnlineContainerItem;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.library.online.metadata.OnlineResourceContainer;
import org.zensaria.library.online.metadata.SingleURLItem;
import org.zensaria.library.search.AlbumArtistSearchMetadata;
import org.zensaria.library.search.AlbumSearchMetadata;
import org.zensaria.library.search.EpisodeSearchMetadata;
import org.zensaria.library.search.FileSearchMetadata;
import org.zensaria.library.search.FolderSearchMetadata;
import org.zensaria.library.search.MovieSearchMetadata;
import org.zensaria.library.search.MusicTrackSearchMetadata;
import org.zensaria.library.search.OnlineContainerSearchMetadata;
import org.zensaria.library.search.OnlineItemSearchMetadata;
import org.zensaria.library.search.SearchIndexer;
import org.zensaria.library.search.SearchIndexer.SearchCategory;
import org.zensaria.library.search.SearchMetadata;
import org.zensaria.library.search.SerieSearchMetadata;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.Tupple;

public class SearchMetadataFactory {

	public static List<SearchMetadata> videoMetadata(Long mediaItemId, VideoMetadata videoMD, Video video, Repository repository, Series series,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		List<SearchMetadata> allMetadata = new ArrayList<>();
		// A movie gives a movie entry, while an episode gives an episode entry and a series entry,
		// but only when series is non-null. Any other content type gets only the file and folder
		// entries.
		if (video.getContentType() == ContentType.MOVIE) {
			allMetadata.add(new MovieSearchMetadata(mediaItemId, video.getTitle(), video.getThumbnailId()));
		}
		if (video.getContentType() == ContentType.EPISODE && series != null) {
			allMetadata.add(new EpisodeSearchMetadata(mediaItemId, video.getSeasonNumber(), series.getId(), video.getTitle(), video.getThumbnailId(), series.getTitle()));
			allMetadata.add(new SerieSearchMetadata(series.getId(), series.getTitle(), series.getThumbnailId()));
		}
		allMetadata.add(new FileSearchMetadata(mediaItemId, video.getFileName(), repositoryTupple(repository), folderHierarchy(folderHierarchy),
				MediaFileType.VIDEO, video.getThumbnailId()));
		allMetadata.addAll(buildMetadataForFolders(MediaFileType.VIDEO, repository, folderHierarchy));

		return allMetadata;
	}
	
	/**
	 * Chooses MOVIES for a movie and EPISODES for an episode, and adds FILES for every video, all
	 * keyed by the media item id. For example, an episode yields (EPISODES, id) and (FILES, id),
	 * with no check on whether it has a series.
	 */
	public static List<Tupple<SearchCategory, Long>> videoIndexIds(Long mediaItemId, Video video) {
		List<Tupple<SearchCategory, Long>> allPairs = new ArrayList<>();
		if (video.getContentType() == ContentType.MOVIE) {
			allPairs.add(new Tupple<SearchCategory, Long>(SearchIndexer.SearchCategory.MOVIES, mediaItemId));
		}
		if (video.getContentType() == ContentType.EPISODE) {
			allPairs.add(new Tupple<SearchCategory, Long>(SearchIndexer.SearchCategory.EPISODES, mediaItemId));
		}
		allPairs.add(new Tupple<SearchCategory, Long>(SearchIndexer.SearchCategory.FILES, mediaItemId));
		
		return allPairs;
	}

	public static List<SearchMetadata> imageMetadata(Long mediaItemId, Image image, Repository repository,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		List<SearchMetadata> allMetadata = new ArrayList<>();
		allMetadata.add(new FileSearchMetadata(mediaItemId, image.getFileName(), repositoryTupple(repository), folderHierarchy(folderHierarchy),
				MediaFileType.IMAGE, image.getThumbnailId()));
		allMetadata.addAll(buildMetadataForFolders(MediaFileType.IMAGE, repository, folderHierarchy));

		return allMetadata;
	}
	
	public static List<SearchMetadata> onlineMetadata(OnlineItem item,
			OnlineResourceContainer<? extends OnlineContainerItem<?>, ?> container, OnlineRepository repository) {
		List<SearchMetadata> allMetadata = new ArrayList<>();
		// The thumbnail id is the item's own id whenever the item has a thumbnail, and null
		// otherwise.
		Long itemThumbnailId = item.getThumbnail() != null ? item.getId() : null;
		// A SingleURLItem gets one entry titled by its display title, and container is not read on
		// that branch. Other items get an item entry carrying the container's display name, plus a
		// container entry.
		if (item instanceof SingleURLItem) {
			allMetadata.add(new OnlineItemSearchMetadata(repository.getId(), item.getId(), item.getDisplayTitle(repository.getRepositoryName()), item.getType(), itemThumbnailId));
		} else {
			String containerTitle = container.getDisplayName(repository.getRepositoryName());
			allMetadata.add(new OnlineItemSearchMetadata(repository.getId(), item.getId(), item.getTitle(), containerTitle, item.getType(), itemThumbnailId));
			allMetadata.add(new OnlineContainerSearchMetadata(repository.getId(), containerTitle, item.getType(), null, repository.getId()));
		}
		return allMetadata;
	}
	
	public static List<Tupple<SearchCategory, Long>> imageIndexIds(Long mediaItemId, Image image) {
		List<Tupple<SearchCategory, Long>> allPairs = new ArrayList<>();
		allPairs.add(new Tupple<SearchCategory, Long>(SearchIndexer.SearchCategory.FILES, mediaItemId));

		return allPairs;
	}

	public static List<SearchMetadata> audioMetadata(Long mediaItemId, AudioMetadata audioMD, MusicTrack song, Repository repository,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		List<SearchMetadata> allMetadata = new ArrayList<>();
		// The album artist is the first person with role ALBUM_ARTIST on the track's album; when
		// there is none, no album artist entry is added.
		Person albumArtist = (Person) CollectionUtils.getFirstItem(PersonService.getListOfPersonsForMusicAlbum(song.getAlbumId(), Person.RoleType.ALBUM_ARTIST));
		if (albumArtist != null) {
			allMetadata.add(new AlbumArtistSearchMetadata(albumArtist.getId(), albumArtist.getName(), albumArtist.getInitial(), CoverImageService.getPersonCoverArt(albumArtist
					.getId())));
		}
		// The album and track entries take the album name and album artist text from audioMD,
		// while their ids come from song.
		allMetadata.add(new AlbumSearchMetadata(song.getAlbumId(), audioMD.getAlbum(), audioMD.getAlbumArtist(), CoverImageService.getMusicAlbumCoverArt(song
				.getAlbumId())));
		allMetadata.add(new MusicTrackSearchMetadata(mediaItemId, song.getAlbumId(), song.getTitle(), audioMD.getAlbum(), audioMD.getAlbumArtist(), song
				.getThumbnailId()));
		allMetadata.add(new FileSearchMetadata(mediaItemId, song.getFileName(), repositoryTupple(repository), folderHierarchy(folderHierarchy), MediaFileType.AUDIO, song
				.getThumbnailId()));
		allMetadata.addAll(buildMetadataForFolders(MediaFileType.AUDIO, repository, folderHierarchy));

		return allMetadata;
	}

	public static List<Tupple<SearchCategory, Long>> audioIndexIds(Long mediaItemId, MusicTrack song) {
		List<Tupple<SearchCategory, Long>> allPairs = new ArrayList<>();
		// A track is removed from MUSIC_TRACKS and FILES by its media item id; album, album artist
		// and folder entries are not listed here.
		allPairs.add(new Tupple<SearchCategory, Long>(SearchIndexer.SearchCategory.MUSIC_TRACKS, mediaItemId));
		allPairs.add(new Tupple<SearchCategory, Long>(SearchIndexer.SearchCategory.FILES, mediaItemId));
		
		return allPairs;
	}

	/**
	 * Makes one folder entry per level of the path: each pass takes
	 * CollectionUtils.getSubList(hierarchy, 0, size - i) and uses the cover art of that sublist's
	 * last folder. A hierarchy of size 3 gives end bounds 3, 2 and 1, so three entries, starting
	 * from the full path. An empty hierarchy gives no entries.
	 */
	private static List<SearchMetadata> buildMetadataForFolders(MediaFileType fileType, Repository repository,
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		List<SearchMetadata> allMetadata = new ArrayList<>();
		if (repository != null && folderHierarchy != null) {
			List<Tupple<Long, String>> hierarchy = folderHierarchy(folderHierarchy);
			for (int i = 0; i < hierarchy.size(); i++) {
				List<Tupple<Long, String>> currentHierarchy = CollectionUtils.getSubList(hierarchy, 0, hierarchy.size() - i);
				// The first value of a hierarchy entry serves as the folder id for the cover art
				// lookup.
				Long leafFolderId = currentHierarchy.get(currentHierarchy.size() - 1).getValueA();
				allMetadata.add(new FolderSearchMetadata(repositoryTupple(repository), currentHierarchy, fileType, CoverImageService.getFolderCoverArt(leafFolderId,
						fileType)));
			}
		}
		return allMetadata;
	}

	private static Tupple<Long, String> repositoryTupple(Repository repository) {
		if (repository != null) {
			return new Tupple<Long, String>(repository.getId(), repository.getRepositoryName());
		} else {
			return null;
		}
	}

	/**
	 * Only the list part of the hierarchy tuple is used; its first value is never read in this
	 * class.
	 */
	private static List<Tupple<Long, String>> folderHierarchy(Tupple<Long, List<Tupple<Long, String>>> folderHierarchy) {
		if (folderHierarchy != null) {
			return folderHierarchy.getValueB();
		} else {
			return null;
		}
	}

}
