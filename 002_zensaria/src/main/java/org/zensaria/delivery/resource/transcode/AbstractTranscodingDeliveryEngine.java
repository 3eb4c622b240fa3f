/*
 * Turns a media item into a transcoded stream for a renderer. retrieveTranscodedResource picks the
 * definition for the requested quality and builds a job identifier from the item, renderer,
 * quality, offset and subtitle. startTranscodeJob then either reuses a running job with that
 * identifier or starts one through a delivery strategy, chosen by manifest format and live status.
 * The static client-to-job map is shared by every engine instance and is what lets clients share
 * one job. Entries leave it through deliveryComplete, which strategies get as their delivery
 * listener, or through cleanupTranscodingEngine; every write to the map happens inside a block
 * synchronized on it.
 */
package org.zensaria.delivery.resource.transcode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.ClosableStreamDelegator;
import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.delivery.MediaFormatProfileResource;
import org.zensaria.delivery.StreamDeliveryContainer;
import org.zensaria.delivery.resource.AbstractDeliveryEngine;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.OnlineContentType;
import org.zensaria.profile.Profile;
import org.zensaria.util.FileUtils;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTranscodingDeliveryEngine<RI extends MediaFormatProfileResource, MI extends MediaItem> extends AbstractDeliveryEngine<RI, MI>
        implements DeliveryListener {
    /**
     * Fixed subfolder under the configured transcoding folder; deleteTranscodeFiles only clears
     * files directly inside this subfolder.
     */
    private static final String TRANSCODING_SUBFOLDER_NAME = "Zensaria";
    /**
     * Appended to every job identifier, so the identifier doubles as the output file name and
     * deleteTranscodeFiles can recognise leftovers by it.
     */
    public static final String TRANSCODED_FILE_EXTENSION = "stf";
    /**
     * Holds the current job of each client; several clients may map to the same listener, and
     * getCountOfListenerUsers counts them by identifier. Being static, it is shared across all
     * engine subclasses.
     */
    private static Map<Client, TranscodingJobListener> transcodeJobs = Collections.synchronizedMap(new HashMap<Client, TranscodingJobListener>());
    /**
     * One shared instance of each strategy; getDeliveryStrategy picks among them for each request.
     */
    private static TranscodingDeliveryStrategy<File> fileBasedStrategy = new FileBasedTranscodingDeliveryStrategy();
    private static TranscodingDeliveryStrategy<File> segmentBasedStrategy = new SegmentBasedTranscodingDeliveryStrategy();
    private static TranscodingDeliveryStrategy<File> liveSegmentBasedStrategy = new LiveSegmentBasedTranscodingDeliveryStrategy();
    private static TranscodingDeliveryStrategy<OutputStream> streamBasedStrategy = new StreamBasedTranscodingDeliveryStrategy();

    private static final Logger log = LoggerFactory.getLogger(AbstractTranscodingDeliveryEngine.class);

    /**
     * Releases every registered job and removes it from the map, then deletes leftover transcoded
     * and subtitle files.
     */
    public static void cleanupTranscodingEngine() {
        log.info("Cleaning transcode engine and its data");
        // Iterating a synchronizedMap's values view needs a manual lock on the map, or another
        // thread could change it mid-loop.
        synchronized (transcodeJobs) {
            for (TranscodingJobListener listener : transcodeJobs.values()) {
                listener.releaseResources();
            }
            transcodeJobs.clear();
        }
        // Files are removed only after every registered job has been released.
        deleteTranscodeFiles();
    }

    public static File getTranscodingFolder() {
        // The folder is not created here; FileBasedTranscodingDeliveryStrategy.createFolder makes
        // it when a job needs it.
        File f = new File(Configuration.getTranscodingFolder(), TRANSCODING_SUBFOLDER_NAME);
        return f;
    }

    @Override
    public void deliveryComplete(Client client) {
        // Only unregisters the client; it does not release the job. Callers that also want the
        // transcoder stopped call releaseResources first, as in prepareClientStream and the error
        // paths below.
        synchronized (transcodeJobs) {
            transcodeJobs.remove(client);
        }
    }

    /**
     * Prepares transcoding resource of the specified quality and return it as input stream
     * 
     * @param mediaItem
     * @param selectedVersion
     * @param selectedQuality
     * @param timeOffsetInSeconds
     *            Create a file that starts at the specified time position (if supported)
     * @param durationInSeconds
     *            Create a file of the specified duration and finish transcoding immediately after that
     * @param client
     * @throws IOException
     * @throws UnsupportedDLNAMediaFileFormatException
     */
    @Override
    protected DeliveryContainer retrieveTranscodedResource(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality,
            Double timeOffsetInSeconds, Double durationInSeconds, Client client) throws IOException, UnsupportedDLNAMediaFileFormatException {
        // Definitions keyed by quality; a missing entry for the selected quality ends in the
        // IOException of the else branch.
        Map<QualityType, TranscodingDefinition> trDefs = getMatchingTranscodingDefinitions(mediaItem, client.getRendererProfile(), true);
        TranscodingDefinition trDef = trDefs.get(selectedQuality);
        if (trDef != null) {
            // Offset 30.0 with no duration gives "-30.0-0"; a null offset gives an empty part even
            // when a duration is set.
            String timeOffset = timeOffsetInSeconds == null ? "" : String.format("-%s-%s", timeOffsetInSeconds, durationInSeconds != null ? durationInSeconds : 0);
            String subtitle = mediaItem.getDeliveryContext().getHardsubsSubtitlesFile() != null ? String.format("-%s", mediaItem.getDeliveryContext().getHardsubsSubtitlesFile().getIdentifier()) : "";
            // For item 12, renderer 3, a quality whose toString is Q, offset 30.0 and no hardsubs,
            // this gives transcoding-temp-12-3-Q-30.0-0.stf. Requests that produce the same string
            // share one job.
            String transcodingIdentifier = String.format("transcoding-temp-%s-%s-%s%s%s.%s", new Object[] { mediaItem.getId(), client.getRendererProfile().getId(),
                    selectedQuality.toString(), timeOffset, subtitle, TRANSCODED_FILE_EXTENSION });

            // The job is started or reused, and registered for this client, before any stream
            // exists.
            TranscodingJobListener jobListener = startTranscodeJob(mediaItem, transcodingIdentifier, timeOffsetInSeconds, durationInSeconds, client, trDef, selectedVersion);
            StreamDescriptor stream = null;
            try {
                // If opening the stream fails, the job is released and the client unregistered, so
                // the next request does not pick up the failed job.
                stream = getDeliveryStrategy(mediaItem, selectedVersion).createInputStream(jobListener, mediaItem.getId(), trDef, client, this);
            } catch (IOException e) {
                jobListener.releaseResources();
                deliveryComplete(client);
                log.debug(String.format("Removing transcoding listener with id %s", transcodingIdentifier));
                throw e;
            }
            // The size is null while a file job is still running and the file length once it has
            // finished (see FileBasedTranscodingDeliveryStrategy).
            LinkedHashMap<QualityType, List<RI>> transcodedMediaInfos = retrieveTranscodedMediaInfo(mediaItem, client.getRendererProfile(), stream.getFileSize());
            RI transcodedMediaInfo = findMediaInfoForFileProfile(transcodedMediaInfos.get(selectedQuality), selectedVersion);
            // Without media info for the chosen version, the job and the client entry are dropped
            // and the opened stream is closed before failing. A ClosableStreamDelegator is closed
            // through its parent.
            if (transcodedMediaInfo == null) {
                jobListener.releaseResources();
                deliveryComplete(client);
                InputStream s = stream.getStream();
                if (s instanceof ClosableStreamDelegator) {
                    ((ClosableStreamDelegator) s).closeParent();
                } else {
                    s.close();
                }
                throw new FileNotFoundException(String.format("Transcoded version %s of %s cannot be found", selectedVersion, mediaItem.getFileName()));
            }
            // The listener travels with the container, and the stream is wrapped in a 64 KiB
            // buffer.
            return new StreamDeliveryContainer(new BufferedInputStream(stream.getStream(), 65536), transcodedMediaInfo,
                    jobListener);
        } else {
            throw new IOException(String.format("Cannot find transcoding definition for %s quality", new Object[] { selectedQuality.toString() }));
        }
    }

    @Override
    protected RI retrieveTranscodedMediaInfoForVersion(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
            throws UnsupportedDLNAMediaFileFormatException {
        log.debug(String.format("Getting media info for transcoded version of file %s", new Object[] { mediaItem.getFileName() }));
        // No size is known here, so null is passed.
        LinkedHashMap<QualityType, List<RI>> mediaInfos = retrieveTranscodedMediaInfo(mediaItem, rendererProfile, null);
        return findMediaInfoForFileProfile(mediaInfos.get(selectedQuality), selectedVersion);
    }

    @Override
    protected boolean fileCanBeTranscoded(MI mediaItem, Profile rendererProfile) {
        // An item qualifies in one of three ways: local media with transcoding enabled globally or
        // by the renderer and the renderer having definitions; online media with online
        // definitions; or hardsubs configured. In every case at least one matching definition must
        // also exist.
        return (((mediaItem.isLocalMedia()) && (Configuration.isTranscodingEnabled() || rendererProfile.isAlwaysEnableTranscoding()) && rendererProfile.hasAnyTranscodingDefinitions()) || (!mediaItem.isLocalMedia() && rendererProfile
                .hasAnyOnlineTranscodingDefinitions()) || hardSubsTranscodingConfigured(mediaItem, rendererProfile))
                && getMatchingTranscodingDefinitions(mediaItem, rendererProfile, false).size() > 0;
    }

    @Override
    protected boolean fileWillBeTranscoded(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
            throws UnsupportedDLNAMediaFileFormatException {
        // On top of fileCanBeTranscoded, the selected quality itself must have a definition.
        return fileCanBeTranscoded(mediaItem, rendererProfile)
                && getMatchingTranscodingDefinitions(mediaItem, rendererProfile, false).get(selectedQuality) != null;

    }

    /**
     * Local items give ANY. Passed to AudioTranscodingMatch.matches, ANY only satisfies rules that
     * are themselves ANY, because the argument is not treated as a wildcard.
     */
    protected OnlineContentType getOnlineContentType(MediaItem mediaItem) {
        if (mediaItem.isLocalMedia()) {
            return OnlineContentType.ANY;
        }

        return mediaItem.isLive() ? OnlineContentType.LIVE : OnlineContentType.VOD;
    }

    /**
     * Deals with the client's previous job before a new one is looked up. With keepStreamOpen and
     * a different identifier, the job is stopped if this client is its only user; otherwise only
     * this client's stream is detached. With the same identifier nothing changes. Without
     * keepStreamOpen the previous job is always stopped, even when the identifier matches.
     */
    private void prepareClientStream(Client client, String transcodingIdentifier, TranscodingDefinition trDef) {
        if (transcodeJobs.containsKey(client)) {
            TranscodingJobListener existingJobListener = transcodeJobs.get(client);
            boolean closeStream = false;
            if (trDef.getTranscodingConfiguration().isKeepStreamOpen()) {
                // check if a currently running transcoding job needs to be killed. We need to first check whether the client
                // didn't start watching a different file at the other tab and that's why its named stream needs to be closed
                // for this client only
                if (existingJobListener != null && !existingJobListener.getTranscodingIdentifier().equals(transcodingIdentifier)) {
                    // The count includes this client's own entry, so 1 means no other client uses
                    // the job.
                    if (getCountOfListenerUsers(existingJobListener) <= 1) {
                        // the job is not needed any more, kill FFMPEG
                        log.debug(String.format("No other client uses transcoding job of file '%s', will stop the job", new Object[] { existingJobListener
                                .getTranscodingIdentifier() }));
                        closeStream = true;
                    } else {
                        // FFMPEG still needed, send the event just to other clients
                        log.debug(String.format("Removing the client from transcoding job of file '%s'",
                                new Object[] { existingJobListener.getTranscodingIdentifier() }));
                        existingJobListener.closeStream(client);
                    }
                }
            } else {
                // in this case of stream not being kept open, we just close the current stream and kill FFMPEG
                closeStream = true;
            }

            if (closeStream) {
                log.debug(String.format("Stopping previous transcoding job of file '%s'", new Object[] { existingJobListener.getTranscodingIdentifier() }));
                existingJobListener.releaseResources();
                deliveryComplete(client);
            }
        }
    }

    /**
     * Matches by identifier, not by object identity; clients A and B on the same identifier give
     * 2.
     */
    private int getCountOfListenerUsers(TranscodingJobListener listener) {
        int c = 0;
        synchronized (transcodeJobs) {
            for (TranscodingJobListener l : transcodeJobs.values()) {
                if (l.getTranscodingIdentifier().equals(listener.getTranscodingIdentifier())) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * Synchronized on this engine instance, so lookup and start of jobs are serialised for calls
     * on the same engine.
     */
    private synchronized TranscodingJobListener startTranscodeJob(MI mediaItem, String transcodingIdentifier, Double timeOffsetInSeconds, Double durationInSeconds,
            Client client, TranscodingDefinition trDef, MediaFormatProfile selectedVersion) throws IOException {
        // This must run first. A job it stops is already unregistered, so the loop below cannot
        // reuse it.
        prepareClientStream(client, transcodingIdentifier, trDef);
        TranscodingJobListener newListener = null;
        Collection<TranscodingJobListener> availableListeners = findExistingJobListeners(client, mediaItem.isLive(), trDef.getTranscodingConfiguration().isKeepStreamOpen());
        for (TranscodingJobListener listener : availableListeners) {
            // The first listener whose identifier matches is reused.
            if (listener.getTranscodingIdentifier().equals(transcodingIdentifier)) {
                log.debug(String.format("A suitable transcoding job already exists, re-use it for client '%s'", new Object[] { client }));
                newListener = listener;
                break;
            }
        }

        if (newListener == null) {
            log.debug(String.format("No suitable transcoding job exists yet, start one for client '%s'", new Object[] { client }));
            // Only reached when a new job has to be started.
            updateFeedUrl(mediaItem);
            newListener = getDeliveryStrategy(mediaItem, selectedVersion).invokeTranscoder(transcodingIdentifier, mediaItem, timeOffsetInSeconds, durationInSeconds, trDef, client, this);
        }
        // Replaces any earlier entry for this client.
        registerJob(client, newListener);
        return newListener;
    }

    private void registerJob(Client client, TranscodingJobListener jobListener) {
        synchronized (transcodeJobs) {
            transcodeJobs.put(client, jobListener);
        }
    }

    /**
     * Return collection of listeners in case more clients can use a single transcoding job result. In case of live streams only the client's own
     * transcoding job can be re-used, and only when keepStreamOpen configuration is used
     */
    private Collection<TranscodingJobListener> findExistingJobListeners(Client client, boolean liveStream, boolean keepLiveStreamsOpen) {
        synchronized (transcodeJobs) {
            if (!liveStream) {
                // Non-live items may reuse any client's job. The copy lets callers iterate outside
                // the lock.
                return new ArrayList<TranscodingJobListener>(transcodeJobs.values());
            } else if (transcodeJobs.containsKey(client) && keepLiveStreamsOpen) {
                // Live items may only reuse the client's own job, and only when streams are kept
                // open.
                return Collections.singleton(transcodeJobs.get(client));
            } else {
                return Collections.emptySet();
            }
        }
    }

    private static void deleteTranscodeFiles() {
        File transcodeFolder = getTranscodingFolder();
        if (transcodeFolder.exists() && transcodeFolder.isDirectory()) {
            log.debug(String.format("Deleting temporary transcoded files from: %s", new Object[] { transcodeFolder }));
            File[] transcodedFiles = transcodeFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The name is lowercased first, so "a.STF" counts as a leftover too.
                    String extension = FileUtils.getFileExtension(StringUtils.localeSafeToLowercase(name));
                    // Keeps transcoded outputs and files with any supported subtitle extension;
                    // everything else in the folder stays.
                    if (!extension.equals(TRANSCODED_FILE_EXTENSION) && !SubtitleCodec.getAllSupportedExtensions().contains(extension)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            for (File f : transcodedFiles) {
                boolean result = FileUtils.deleteFileOrFolder(f);
                log.debug(String.format("Deleted file %s: %s", new Object[] { f, result }));
            }
        }
    }

    /**
     * Manifest formats get segment strategies and other formats file or stream strategies; live
     * status picks between the two in each case.
     */
    private TranscodingDeliveryStrategy<?> getDeliveryStrategy(MI mediaItem, MediaFormatProfile formatProfile) {
        if (formatProfile.isManifestFormat()) {
            return !mediaItem.isLive() ? segmentBasedStrategy : liveSegmentBasedStrategy;
        } else {
            return !mediaItem.isLive() ? fileBasedStrategy : streamBasedStrategy;
        }
    }
}
