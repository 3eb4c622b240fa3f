/*
 * Central access point for the application's data access objects. Each static getter creates its
 * implementation on first call, caches it in a static field and returns that same instance
 * afterwards. Callers work against the DAO interfaces, and this is the only place the concrete
 * classes are named. No getter depends on another, so nothing is created until its own getter is
 * first called.
 */
package org.zensaria.db.dao;

import org.zensaria.config.dao.ConfigEntryDAO;
import org.zensaria.config.dao.ConfigEntryDAOImpl;
import org.zensaria.library.dao.AccessGroupDAO;
import org.zensaria.library.dao.AccessGroupDAOImpl;
import org.zensaria.library.dao.CoverImageDAO;
import org.zensaria.library.dao.CoverImageDAOImpl;
import org.zensaria.library.dao.FolderDAO;
import org.zensaria.library.dao.FolderDAOImpl;
import org.zensaria.library.dao.GenreDAO;
import org.zensaria.library.dao.GenreDAOImpl;
import org.zensaria.library.dao.ImageDAO;
import org.zensaria.library.dao.ImageDAOImpl;
import org.zensaria.library.dao.MediaItemDAO;
import org.zensaria.library.dao.MediaItemDAOImpl;
import org.zensaria.library.dao.MetadataDescriptorDAO;
import org.zensaria.library.dao.MetadataDescriptorDAOImpl;
import org.zensaria.library.dao.MetadataExtractorConfigDAO;
import org.zensaria.library.dao.MetadataExtractorConfigDAOImpl;
import org.zensaria.library.dao.MusicAlbumDAO;
import org.zensaria.library.dao.MusicAlbumDAOImpl;
import org.zensaria.library.dao.MusicTrackDAO;
import org.zensaria.library.dao.MusicTrackDAOImpl;
import org.zensaria.library.dao.OnlineRepositoryDAO;
import org.zensaria.library.dao.OnlineRepositoryDAOImpl;
import org.zensaria.library.dao.PersonDAO;
import org.zensaria.library.dao.PersonDAOImpl;
import org.zensaria.library.dao.PlaylistDAO;
import org.zensaria.library.dao.PlaylistDAOImpl;
import org.zensaria.library.dao.RepositoryDAO;
import org.zensaria.library.dao.RepositoryDAOImpl;
import org.zensaria.library.dao.SeriesDAO;
import org.zensaria.library.dao.SeriesDAOImpl;
import org.zensaria.library.dao.VideoDAO;
import org.zensaria.library.dao.VideoDAOImpl;
import org.zensaria.renderer.dao.RendererDAO;
import org.zensaria.renderer.dao.RendererDAOImpl;
import org.zensaria.update.dao.DBLogDAO;
import org.zensaria.update.dao.DBLogDAOImpl;

public final class DAOFactory {
	/**
	 * Each field caches the instance for one interface; null means its getter has not been called
	 * yet.
	 */
	private static RepositoryDAO repositoryDAO;
	private static MusicAlbumDAO musicAlbumDAO;
	private static MediaItemDAO mediaItemDAO;
	private static MusicTrackDAO musicTrackDAO;
	private static FolderDAO folderDAO;
	private static GenreDAO genreDAO;
	private static CoverImageDAO coverImageDAO;
	private static PersonDAO personDAO;
	private static MetadataExtractorConfigDAO metadataExtractorConfigDAO;
	private static MetadataDescriptorDAO metadataDescriptorDAO;
	private static ImageDAO imageDAO;
	private static VideoDAO videoDAO;
	private static SeriesDAO seriesDAO;
	private static ConfigEntryDAO configEntryDAO;
	private static DBLogDAO dbLogDAO;
	private static RendererDAO rendererDAO;
	private static OnlineRepositoryDAO onlineRepositoryDAO;
	private static PlaylistDAO playlistDAO;
	private static AccessGroupDAO accessGroupDAO;

	/**
	 * There are no setters for the cached fields, so swapping an implementation means changing the
	 * class constructed in its getter.
	 */
	public static RepositoryDAO getRepositoryDAO() {
		// Only the first call takes this branch; later calls return the cached object, so any
		// state an implementation keeps is shared by every caller.
		if (repositoryDAO == null) {
			repositoryDAO = new RepositoryDAOImpl();
		}
		return repositoryDAO;
	}

	public static MusicAlbumDAO getMusicAlbumDAO() {
		if (musicAlbumDAO == null) {
			musicAlbumDAO = new MusicAlbumDAOImpl();
		}
		return musicAlbumDAO;
	}

	public static MediaItemDAO getMediaItemDAO() {
		if (mediaItemDAO == null) {
			mediaItemDAO = new MediaItemDAOImpl();
		}
		return mediaItemDAO;
	}

	public static MusicTrackDAO getMusicTrackDAO() {
		if (musicTrackDAO == null) {
			musicTrackDAO = new MusicTrackDAOImpl();
		}
		return musicTrackDAO;
	}

	public static FolderDAO getFolderDAO() {
		if (folderDAO == null) {
			folderDAO = new FolderDAOImpl();
		}
		return folderDAO;
	}

	public static GenreDAO getGenreDAO() {
		if (genreDAO == null) {
			genreDAO = new GenreDAOImpl();
		}
		return genreDAO;
	}

	public static PersonDAO getPersonDAO() {
		if (personDAO == null) {
			personDAO = new PersonDAOImpl();
		}
		return personDAO;
	}

	public static CoverImageDAO getCoverImageDAO() {
		if (coverImageDAO == null) {
			coverImageDAO = new CoverImageDAOImpl();
		}
		return coverImageDAO;
	}

	public static MetadataExtractorConfigDAO getMetadataExtractorConfigDAO() {
		if (metadataExtractorConfigDAO == null) {
			metadataExtractorConfigDAO = new MetadataExtractorConfigDAOImpl();
		}
		return metadataExtractorConfigDAO;
	}

	public static MetadataDescriptorDAO getMetadataDescriptorDAO() {
		if (metadataDescriptorDAO == null) {
			metadataDescriptorDAO = new MetadataDescriptorDAOImpl();
		}
		return metadataDescriptorDAO;
	}

	public static ImageDAO getImageDAO() {
		if (imageDAO == null) {
			imageDAO = new ImageDAOImpl();
		}
		return imageDAO;
	}

	public static VideoDAO getVideoDAO() {
		if (videoDAO == null) {
			videoDAO = new VideoDAOImpl();
		}
		return videoDAO;
	}

	public static SeriesDAO getSeriesDAO() {
		if (seriesDAO == null) {
			seriesDAO = new SeriesDAOImpl();
		}
		return seriesDAO;
	}

	/**
	 * ConfigEntryDAOImpl holds only a static logger and opens a fresh pooled connection per call,
	 * so sharing its single instance carries no per-caller state.
	 */
	public static ConfigEntryDAO getConfigEntryDAO() {
		if (configEntryDAO == null) {
			configEntryDAO = new ConfigEntryDAOImpl();
		}
		return configEntryDAO;
	}

	public static DBLogDAO getDBLogDAO() {
		if (dbLogDAO == null) {
			dbLogDAO = new DBLogDAOImpl();
		}
		return dbLogDAO;
	}

	public static RendererDAO getRendererDAO() {
		if (rendererDAO == null) {
			rendererDAO = new RendererDAOImpl();
		}
		return rendererDAO;
	}

	public static OnlineRepositoryDAO getOnlineRepositoryDAO() {
		if (onlineRepositoryDAO == null) {
			onlineRepositoryDAO = new OnlineRepositoryDAOImpl();
		}
		return onlineRepositoryDAO;
	}

	public static PlaylistDAO getPlaylistDAO() {
		if (playlistDAO == null) {
			playlistDAO = new PlaylistDAOImpl();
		}
		return playlistDAO;
	}

	public static AccessGroupDAO getAccessGroupDAO() {
		if (accessGroupDAO == null) {
			accessGroupDAO = new AccessGroupDAOImpl();
		}
		return accessGroupDAO;
	}
}
