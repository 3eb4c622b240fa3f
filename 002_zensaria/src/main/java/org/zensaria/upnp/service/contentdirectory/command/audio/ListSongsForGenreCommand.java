/*
 * Pages through the music tracks of one genre for a content directory request. The numeric
 * internal part of the requested object id is the genre key, and it is passed with the access
 * group, start index and count to AudioService.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

public class ListSongsForGenreCommand extends AbstractSongsRetrievalCommand {

	public ListSongsForGenreCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
			AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
			startIndex, count, disablePresentationSettings);
	}

	@Override
	protected List<MusicTrack> retrieveEntityList() {
		// The internal id is parsed as a decimal long, so a non-numeric id throws
		// NumberFormatException before the service is called.
		List<MusicTrack> songs = AudioService.getListOfSongsForGenre(new Long(getInternalObjectId()), accessGroup, startIndex, count);
		return songs;
	}

	@Override
	public int retrieveItemCount() {
		// Counts the same genre without paging, so the total can be larger than the page that
		// retrieveEntityList returns.
		return AudioService.getNumberOfSongsForGenre(new Long(getInternalObjectId()), accessGroup);
	}
}
