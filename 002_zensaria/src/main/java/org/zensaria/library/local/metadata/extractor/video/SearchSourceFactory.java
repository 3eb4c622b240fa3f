/*
 * Maps a video type to a new adaptor: EPISODE gives TheTVDBSourceAdaptor, FILM gives
 * TheMovieDBSourceAdaptor, and any other type gives null.
 */
package org.zensaria.library.local.metadata.extractor.video;

import org.zensaria.library.local.metadata.extractor.video.VideoDescription.VideoType;

public class SearchSourceFactory {
	
	public static SearchSourceAdaptor getSearchSourceAdaptor(VideoType videoType) {
		if (videoType == VideoType.EPISODE) {
			return new TheTVDBSourceAdaptor();
		} else if (videoType == VideoType.FILM) {
			return new TheMovieDBSourceAdaptor();
		} else {
			return null;
		}
		
		
	}

}
