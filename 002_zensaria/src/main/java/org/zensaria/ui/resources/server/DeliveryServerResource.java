/*
 * Restlet resource that reads and writes the transcoding and subtitle delivery settings kept in
 * Configuration. load copies the current settings into a DeliveryRepresentation. save passes the
 * transcoding part and then the subtitles part to the private savers; each writes the values it
 * handles and reports whether a change affects what clients are served. When either reports true,
 * the update ID held by getCDS() is incremented once. Moving the transcoding folder or switching
 * transcoding off also triggers a cleanup of the transcoding engine.
 */
package org.zensaria.ui.resources.server;

import java.io.File;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.resource.VideoDeliveryEngine;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.representation.DeliveryRepresentation;
import org.zensaria.ui.representation.SubtitlesRepresentation;
import org.zensaria.ui.representation.TranscodingRepresentation;
import org.zensaria.ui.resources.DeliveryResource;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.ZensariaThreadFactory;

public class DeliveryServerResource extends AbstractServerResource implements DeliveryResource {

	@Override
	public ResultRepresentation save(DeliveryRepresentation representation) {
		boolean cacheCleanRequired = saveTranscoding(representation.getTranscoding());

		// saveSubtitles sits on the left of the || so it always runs; with the operands swapped, a
		// true result from transcoding would short-circuit and the subtitle settings would never
		// be saved.
		cacheCleanRequired = saveSubtitles(representation.getSubtitles()) || cacheCleanRequired;

		if (cacheCleanRequired) {
			getCDS().incrementUpdateID();
		}

		return responseOk();
	}

	@Override
	public DeliveryRepresentation load() {
		TranscodingRepresentation tr = new TranscodingRepresentation();
		tr.setAudioDownmixing(Configuration.isTranscodingDownmixToStereo());
		// The stored thread count is either the literal "auto", sent to the client as null, or a
		// number string parsed into an Integer, so "4" becomes 4.
		tr.setThreadsNumber(Configuration.getTranscodingThreads().equals("auto") ? null : new Integer(
				Configuration.getTranscodingThreads()));
		tr.setTranscodingEnabled(Configuration.isTranscodingEnabled());
		tr.setTranscodingFolderLocation(Configuration.getTranscodingFolder());
		tr.setBestVideoQuality(Configuration.isTranscodingBestQuality());

		SubtitlesRepresentation srep = new SubtitlesRepresentation();
		srep.setSubtitlesEnabled(Configuration.isSubtitlesEnabled());
		srep.setEmbeddedSubtitlesExtractionEnabled(Configuration.isEmbeddedSubtitlesExtracted());
		srep.setHardSubsEnabled(Configuration.isHardSubsEnabled());
		srep.setHardSubsForced(Configuration.isHardSubsForced());
		String prefLang = CollectionUtils.listToCSV(Configuration.getSubtitlesPreferredLanguages(), ",", true);
		// An empty preferred-language list gives an empty CSV string, which is sent as null rather
		// than "".
		srep.setPreferredLanguage(ObjectValidator.isEmpty(prefLang) ? null : prefLang);
		srep.setHardSubsCharacterEncoding(Configuration.getSubsCharacterEncoding());

		DeliveryRepresentation rep = new DeliveryRepresentation();
		rep.setTranscoding(tr);
		rep.setSubtitles(srep);
		return rep;
	}

	private boolean saveSubtitles(SubtitlesRepresentation rep) {
		boolean cacheCleanRequired = false;
		if (rep.isSubtitlesEnabled() != Configuration.isSubtitlesEnabled()) {
			cacheCleanRequired = true;
			Configuration.setSubtitlesEnabled(rep.isSubtitlesEnabled());
		}
		if (rep.isEmbeddedSubtitlesExtractionEnabled() != Configuration.isEmbeddedSubtitlesExtracted()) {
			cacheCleanRequired = true;
			Configuration.setEmbeddedSubtitlesExtracted(rep.isEmbeddedSubtitlesExtractionEnabled());
		}
		if (rep.isHardSubsEnabled() != Configuration.isHardSubsEnabled()) {
			cacheCleanRequired = true;
			Configuration.setHardSubsEnabled(rep.isHardSubsEnabled());
		}
		if (rep.isHardSubsForced() != Configuration.isHardSubsForced()) {
			cacheCleanRequired = true;
			Configuration.setHardSubsForced(rep.isHardSubsForced());
		}
		// The character encoding is written on every save and, unlike the flags above, never sets
		// cacheCleanRequired.
		Configuration.setSubsCharacterEncoding(rep.getHardSubsCharacterEncoding());

		List<String> languages = CollectionUtils.csvToList(rep.getPreferredLanguage(), ",", true);
		List<String> currentLanguages = Configuration.getSubtitlesPreferredLanguages();
		// The submitted CSV is split into a list and stored only when
		// CollectionUtils.haveSameElements reports a difference, which also marks the cache as
		// stale.
		if (!CollectionUtils.haveSameElements(languages, currentLanguages)) {
			cacheCleanRequired = true;
			Configuration.setSubtitlesPreferredLanguages(languages);
		}

		return cacheCleanRequired;
	}

	private boolean saveTranscoding(TranscodingRepresentation representation) {
		boolean cacheCleanRequired = false;
		boolean transcodingLocationChanged = false;
		// Computed before the setter below because it must compare the request with the old
		// enabled value; it is true only for an on-to-off switch.
		boolean disabledTranscoding = !representation.isTranscodingEnabled()
				&& Configuration.isTranscodingEnabled();
		if (Configuration.isTranscodingEnabled() != representation.isTranscodingEnabled()) {
			cacheCleanRequired = true;
			Configuration.setTranscodingEnabled(representation.isTranscodingEnabled());
		}
		// Folder, threads, downmix and quality are validated and written only when the request
		// enables transcoding; a disabling request leaves them as stored.
		if (representation.isTranscodingEnabled()) {
			if (!validateFolderLocation(representation.getTranscodingFolderLocation())) {
				throw new ValidationException(501);
			}

			transcodingLocationChanged = !representation.getTranscodingFolderLocation().equals(
					Configuration.getTranscodingFolder());
			// The old folder is cleaned while it is still the configured one.
			if (transcodingLocationChanged) {
				VideoDeliveryEngine.cleanupTranscodingEngine();
			}
			Configuration.setTranscodingDownmixToStereo(representation.isAudioDownmixing());
			Configuration.setTranscodingThreads(representation.getThreadsNumber());
			Configuration.setTranscodingFolder(representation.getTranscodingFolderLocation());
			Configuration.setTranscodingBestQuality(representation.isBestVideoQuality());
		}

		// Cleanup runs on its own thread so the request returns without waiting. It runs only when
		// transcoding was switched off; a moved folder was cleaned above.
		if (disabledTranscoding) {
			ZensariaThreadFactory.getInstance().newThread(new Runnable() {

				@Override
				public void run() {
					VideoDeliveryEngine.cleanupTranscodingEngine();
				}
			}).start();
		}

		return cacheCleanRequired;
	}

	/**
	 * Accepts a path only if it names an existing, writable directory; a missing path or a plain
	 * file returns false, which saveTranscoding turns into ValidationException 501.
	 */
	private boolean validateFolderLocation(String folder) {
		File f = new File(folder);
		if (f.exists() && f.isDirectory() && f.canWrite()) {
			return true;
		} else {
			return false;
		}
	}
}
