/*
 * Finds a match for a video file in an online source, then fills metadata from that match.
 * getMetadataFile runs the file through FileNameParser and picks an adaptor by video type through
 * SearchSourceFactory. It searches with that adaptor and stores the returned id together with the
 * adaptor in a MetadataFile. retrieveMetadata later reads the adaptor and id back out of that
 * MetadataFile, so it needs a descriptor whose extractable is a SearchSourceAdaptor.
 */
package org.zensaria.library.local.metadata.extractor.video;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.zensaria.library.local.ContentType;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.local.metadata.extractor.MetadataExtractor;
import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.local.metadata.extractor.MetadataSourceNotAccessibleException;
import org.zensaria.library.local.metadata.extractor.video.VideoDescription.VideoType;

/**
 * Metadata extractor for video from online sources (for example TheMovieDB, TheTVDB etc.)
 */
public class OnlineVideoSourcesMetadataExtractor extends MetadataExtractor {

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.ONLINE_VIDEO_SOURCES;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException,
			MetadataSourceNotAccessibleException {
		// Every branch of parse builds a new VideoDescription, so the result is never null.
		VideoDescription videoDescription = FileNameParser.parse(mediaFile, repository);
		
		//Search only for movies and series and only for video files
		if (videoDescription.isSearchRecommended() && videoDescription.getType() != VideoType.SPECIAL && (fileType == MediaFileType.VIDEO)) {
			// The factory returns null for any type other than EPISODE or FILM, and this check
			// guards that case.
			SearchSourceAdaptor adaptor = SearchSourceFactory.getSearchSourceAdaptor(videoDescription.getType());
			if (adaptor != null) {
				// A null id means the source found no match, and control then falls through to the
				// final null return.
				String metadataId = adaptor.search(videoDescription);

				if (metadataId != null) {
					MetadataFile metadataFile = new MetadataFile(getExtractorType(), new Date(), metadataId, adaptor);
					return metadataFile;
				}
			}
		}
		
		// Null means no metadata file: the file is not a video, is special content, is not
		// searchable, has no adaptor, or has no match.
		return null;
	}

	@Override
	public boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor) {
		//Only items without a stored descriptor are treated as updated
		if (metadataDescriptor != null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void retrieveMetadata(MetadataFile metadataDescriptor, LocalItemMetadata metadata)
			throws IOException, InvalidMediaFormatException, MetadataSourceNotAccessibleException {
		SearchSourceAdaptor adaptor = (SearchSourceAdaptor) metadataDescriptor.getExtractable();
		// Both casts fail with ClassCastException if the metadata is not VideoMetadata.
		adaptor.retrieveMetadata(metadataDescriptor.getIdentifier(), (VideoMetadata) metadata);
		setMetadataContentType((VideoMetadata) metadata, (SearchSourceAdaptor) metadataDescriptor.getExtractable());
	}

	/**
	 * The content type comes from the adaptor's concrete class. Any other adaptor class leaves the
	 * content type unchanged.
	 */
	protected void setMetadataContentType(VideoMetadata metadata, SearchSourceAdaptor adaptor) {
		if (adaptor instanceof TheMovieDBSourceAdaptor) {
			metadata.setContentType(ContentType.MOVIE);
		} else if (adaptor instanceof TheTVDBSourceAdaptor) {
			metadata.setContentType(ContentType.EPISODE);
		}
	}

}
