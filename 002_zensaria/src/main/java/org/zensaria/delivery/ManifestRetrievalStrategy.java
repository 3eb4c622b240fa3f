/*
 * Serves a small M3U playlist for a video in place of the media itself. The playlist is rebuilt on
 * every call from the item's resources for the client's renderer profile. Its UTF-8 byte count
 * becomes the reported file size, so the info call and the delivered stream agree on length as
 * long as the generated URL does not change. A missing item, an item with no manifest resource or
 * a URL that cannot be built surfaces as FileNotFoundException; a non-video item raises a
 * RuntimeException.
 */
package org.zensaria.delivery;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Video;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.command.ResourceValuesBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestRetrievalStrategy implements ResourceRetrievalStrategy {

    private static final Logger log = LoggerFactory.getLogger(ManifestRetrievalStrategy.class);

    /**
     * Path, time offset, duration and markAsRead are not used; the whole playlist is delivered
     * from memory.
     */
    @Override
    public DeliveryContainer retrieveResource(Long mediaItemId, MediaFormatProfile selectedVersion,
            DeliveryQuality.QualityType selectedQuality, String path, Double timeOffsetInSeconds, Double durationInSeconds,
            Client client, boolean markAsRead) throws FileNotFoundException, IOException {
        log.debug(String.format("Retrieving Manifest for media item with id %s", mediaItemId));

        String manifest = generateManifest(mediaItemId, client, selectedQuality);
        // The size counts encoded bytes, not characters, so it matches the stream built on the
        // next line.
        ResourceInfo resourceInfo = retrieveResourceInfo(mediaItemId, selectedVersion, client, manifest.getBytes(StandardCharsets.UTF_8).length);
        return new StreamDeliveryContainer(new ByteArrayInputStream(manifest.getBytes("UTF-8")), resourceInfo);
    }

    /**
     * Generates the full playlist only to measure it. selectedQuality is passed into the cloned
     * resource, so it can change the URL and therefore the size; path is unused.
     */
    @Override
    public ResourceInfo retrieveResourceInfo(Long mediaItemId, MediaFormatProfile selectedVersion,
            DeliveryQuality.QualityType selectedQuality, String path, Client client) throws FileNotFoundException,
            UnsupportedDLNAMediaFileFormatException {
        log.debug(String.format("Retrieving info of Manifest for media item with id %s", mediaItemId));

        String manifest = generateManifest(mediaItemId, client, selectedQuality);
        return retrieveResourceInfo(mediaItemId, selectedVersion, client, manifest.getBytes(StandardCharsets.UTF_8).length);
    }

    private ResourceInfo retrieveResourceInfo(Long mediaItemId, MediaFormatProfile selectedVersion, Client client,
            int manifestFileSize) throws FileNotFoundException {
        // The MIME type comes from the renderer profile for the selected format profile, not from
        // the playlist text.
        return new ManifestInfo(mediaItemId, new Long(manifestFileSize), client.getRendererProfile().getMimeType(
                selectedVersion));
    }

    private String generateManifest(Long mediaItemId, Client client, DeliveryQuality.QualityType selectedQuality)
            throws FileNotFoundException {
        MediaItem mediaItem = MediaResourceRetrievalStrategy.loadMediaItem(mediaItemId);
        if (mediaItem != null) {
            if (mediaItem.getFileType() == MediaFileType.VIDEO) {
                List<Resource> resources = ResourceValuesBuilder.buildResources((Video) mediaItem,
                        client.getRendererProfile());
                // The first resource of type MANIFEST is used; any later ones are ignored.
                for (Resource resource : resources) {
                    if (resource.getResourceType() == Resource.ResourceType.MANIFEST) {
                        StringBuffer sb = new StringBuffer();
                        try {
                            // The text is the #EXTM3U header, one stream-info line with a fixed
                            // bandwidth, and then the URL of the same resource recloned as a plain
                            // media item at the selected quality, resolved against the client's
                            // host info, with no trailing newline.
                            String manifest = sb
                                    .append("#EXTM3U")
                                    .append("\n")
                                    .append("#EXT-X-STREAM-INF:PROGRAM-ID=1, BANDWIDTH=1600000")
                                    .append("\n")
                                    .append(resource.clone(Resource.ResourceType.MEDIA_ITEM, selectedQuality).getGeneratedURL(
                                            client.getHostInfo())).toString();
                            return manifest;
                        } catch (InvalidResourceException e) {
                            // Only the message of the InvalidResourceException is kept.
                            throw new FileNotFoundException(e.getMessage());
                        }
                    }
                }
                throw new FileNotFoundException("No suitable manifest resource found for item " + mediaItemId);
            }
            throw new RuntimeException("Only video files are supported for manifest files.");
        }
        throw new FileNotFoundException(String.format("Video with id %s not found", new Object[] { mediaItemId }));
    }
}
