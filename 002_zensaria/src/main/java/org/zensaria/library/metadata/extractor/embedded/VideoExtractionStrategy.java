package org.zensaria.library.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.config.Configuration;
import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.metadata.ImageDescriptor;
import org.zensaria.library.metadata.TransportStreamTimestamp;
import org.zensaria.library.metadata.VideoMetadata;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.util.DateUtils;
import org.zensaria.util.MediaUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills VideoMetadata by parsing the text ffmpeg prints about a file. It can also add a timestamp
 * type, H.264 profile/level and a thumbnail.
 */
public class VideoExtractionStrategy {
	private static final Logger log = LoggerFactory.getLogger(VideoExtractionStrategy.class);
	/**
	 * Captures the stream number after "#<digit>.", e.g. "Stream #0.1" gives 1.
	 */
	private static final Pattern streamIndexPattern = Pattern.compile("#[\\d]\\.([\\d]{1,2})");

	public void extractMetadata(VideoMetadata metadata, File f) throws IOException, InvalidMediaFormatException {
		log.debug(String.format("Extracting metadata of video file: %s", f.getAbsolutePath()));
		List<String> mediaDescription = FFMPEGWrapper.readMediaFileInformation(f);

		updateMetadata(metadata, f, mediaDescription);

		// Validation throws before the transport stream, H.264 and thumbnail steps run, so
		// unusable files cost no further reads.
		validateCodecsFound(metadata);

		setupTimestampForMPEG2TS(metadata, f);

		getProfileForH264(metadata, f);

		if (Configuration.isGenerateLocalThumbnail()) {
			// Runs after updateMetadata because the duration it passes comes from there.
			byte[] thumbnailImage = FFMPEGWrapper.readVideoThumbnail(f, metadata.getDuration());
			if ((thumbnailImage != null) && (thumbnailImage.length > 0)) {
				ImageDescriptor imageDesc = new ImageDescriptor(thumbnailImage, "image/jpeg");
				metadata.setCoverImage(imageDesc);
			}
		}
	}

	protected void updateMetadata(VideoMetadata metadata, File f, List<String> ffmpegMediaDescription)
			throws InvalidMediaFormatException {
		String container = null;
		for (String line : ffmpegMediaDescription) {
			line = line.trim();
			if (line.startsWith("Input #0")) {
				// "Input #0, " is 10 characters, so "Input #0, avi, from ..." yields "avi".
				container = line.substring(10, line.indexOf(",", 11)).trim();
			}

			// Lines before the "Input #0" line are ignored. The container is re-set on every later
			// line.
			if (container != null) {
				metadata.setContainer(VideoContainer.getByFFmpegValue(container));

				if (line.indexOf("Duration") > -1) {
					String[] tokens = line.split(",");
					for (String token : tokens) {
						token = token.trim();
						if (token.startsWith("Duration: ")) {
							String duration = token.substring(10);
							// A duration of "N/A" leaves the duration unset.
							if (duration.indexOf("N/A") == -1) {
								metadata.setDuration(DateUtils.timeToSeconds(duration));
							}
						} else if (token.startsWith("bitrate: ")) {
							String bitrateStr = token.substring(9);
							int spacepos = bitrateStr.indexOf(" ");
							if (spacepos > -1) {
								String value = bitrateStr.substring(0, spacepos);
								String unit = bitrateStr.substring(spacepos + 1);
								Integer bitrate = Integer.parseInt(value);
								// Converts mb/s to kb/s, e.g. "2 mb/s" becomes 2048.
								if (unit.equals("mb/s")) {
									bitrate = 1024 * bitrate;
								}
								metadata.setBitrate(bitrate);
							}
						}
					}
				} else if ((line.indexOf("Video:") > -1) && (metadata.getVideoCodec() == null)) {
					String[] tokens = line.split(",");
					for (String token : tokens) {
						token = token.trim();
						if (token.startsWith("Stream")) {
							metadata.setVideoCodec(VideoCodec.getByFFmpegValue(getVideoCodec(token)));
							metadata.setVideoStreamIndex(getStreamIndex(token));
						} else if (token.indexOf("x") > -1) {
							String resolution = token.trim();
							if (resolution.indexOf(" [") > -1) {
								resolution = resolution.substring(0, resolution.indexOf(" ["));
							}
							try {
								metadata.setWidth(Integer.parseInt(resolution.substring(0, resolution.indexOf("x"))));
								metadata.setHeight(Integer.parseInt(resolution.substring(resolution.indexOf("x") + 1)));
							} catch (NumberFormatException nfe) {
							}
						} else if (token.indexOf("kb/s") > -1) {
							metadata.setVideoBitrate(Integer.parseInt(token.substring(0, token.indexOf("kb/s")).trim()));
						} else if (token.indexOf("mb/s") > -1) {
							metadata.setVideoBitrate(Integer.parseInt(token.substring(0, token.indexOf("mb/s")).trim()) * 1024);
						} else if ((token.indexOf("tbr") > -1) && (metadata.getFps() == null)) {
							String tbrValue = token.substring(0, token.indexOf("tbr")).trim();
							metadata.setFps(getFps(tbrValue));
						} else if ((token.indexOf("fps") > -1) && (metadata.getFps() == null)) {
							String fpsValue = token.substring(0, token.indexOf("fps")).trim();
							metadata.setFps(MediaUtils.getValidFps(fpsValue));
						}
					}

				} else if ((line.indexOf("Audio:") > -1) && (metadata.getAudioCodec() == null)) {
					String[] tokens = line.split(",");
					for (String token : tokens) {
						token = token.trim();
						if (token.startsWith("Stream")) {
							metadata.setAudioCodec(AudioCodec.getByFFmpegDecoderName(token.substring(token.indexOf("Audio: ") + 7)));
							metadata.setAudioStreamIndex(getStreamIndex(token));
						} else if (token.indexOf("channels") > -1) {
							metadata.setChannels(Integer.parseInt(token.substring(0, token.indexOf("channels")).trim()));
						} else if (token.indexOf("stereo") > -1) {
							metadata.setChannels(2);
						} else if (token.indexOf("5.1") > -1) {
							metadata.setChannels(6);
						} else if (token.indexOf("7.1") > -1) {
							metadata.setChannels(8);
						} else if (token.indexOf("mono") > -1) {
							metadata.setChannels(1);
						} else if (token.indexOf("Hz") > -1) {
							metadata.setFrequency(Integer.parseInt(token.substring(0, token.indexOf("Hz")).trim()));
						} else if (token.indexOf("kb/s") > -1) {
							metadata.setAudioBitrate(Integer.parseInt(token.substring(0, token.indexOf("kb/s")).trim()));
						} else if (token.indexOf("mb/s") > -1) {
							metadata.setAudioBitrate(Integer.parseInt(token.substring(0, token.indexOf("mb/s")).trim()) * 1024);
						}
					}
				}
			}
		}
	}

	protected String getFps(String fpsValue) {
		// Expands a "k" suffix, e.g. "90k" becomes "90000".
		if (fpsValue.indexOf("k") > -1) {
			fpsValue = fpsValue.replaceFirst("k", "000");
		}
		return MediaUtils.getValidFps(fpsValue);
	}

	protected String getVideoCodec(String token) throws InvalidMediaFormatException {
		String codecValue = token.substring(token.indexOf("Video: ") + 7).split(" ")[0];
		// A codec name starting with "drm" rejects the whole file.
		if ((codecValue != null) && (codecValue.startsWith("drm"))) {
			throw new InvalidMediaFormatException("File is DRM protected");
		}
		return codecValue;
	}

	protected Integer getStreamIndex(String token) {
		Matcher m = streamIndexPattern.matcher(token);
		if (m.find()) {
			return Integer.parseInt(m.group(1));
		}
		return null;
	}

	protected void validateCodecsFound(VideoMetadata metadata) throws InvalidMediaFormatException {
		// Checks run in this order, so only the first missing item is reported.
		if (metadata.getContainer() == null) {
			throw new InvalidMediaFormatException("Unknown video file type.");
		} else if (metadata.getAudioCodec() == null) {
			throw new InvalidMediaFormatException("Unknown audio codec.");
		} else if (metadata.getVideoCodec() == null) {
			throw new InvalidMediaFormatException("Unknown video codec.");
		}
	}

	protected void setupTimestampForMPEG2TS(VideoMetadata metadata, File f) throws IOException {
		TransportStreamTimestamp ts = null;
		if (metadata.getContainer() == VideoContainer.MPEG2TS) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(f, "r");
				// 197 bytes is enough to see a sync byte at 0 (plain packets) or at 4 and 196
				// (192-byte packets with a 4-byte timestamp prefix).
				byte[] packetBuffer = new byte[192 + 5];
				raf.read(packetBuffer);
				if (packetBuffer[0] == (byte) 0x47) {
					ts = TransportStreamTimestamp.NONE;
				} else if ((packetBuffer[4] == (byte) 0x47) && (packetBuffer[196] == (byte) 0x47)) {
					// A 4-byte prefix that is all zeros counts as a ZERO timestamp.
					if ((packetBuffer[0] == 0) && (packetBuffer[1] == 0) && (packetBuffer[2] == 0) && (packetBuffer[3] == 0)) {
						ts = TransportStreamTimestamp.ZERO;
						log.debug("Found ZERO value timestamp in the transport stream");
					} else {
						ts = TransportStreamTimestamp.VALID;
						log.debug("Found VALID value timestamp in the transport stream");
					}
				} else {
					log.warn("Cannot find a valid timestamp in the transport stream packet, setting it to NONE");
					ts = TransportStreamTimestamp.NONE;
				}
			} finally {
				if (raf != null) {
					raf.close();
				}
			}
		}
		// Containers other than MPEG2TS get a null timestamp type.
		metadata.setTimestampType(ts);
	}

	private void getProfileForH264(VideoMetadata metadata, File f) {
		if (metadata.getVideoCodec() == VideoCodec.H264) {
			try {
				log.debug(String.format("Retrieving H264 profile/level for file '%s'", f.getName()));
				byte[] h264Stream = FFMPEGWrapper.readH264AnnexBHeader(f);
				Integer headerStartOffset = null;
				// Looks for the start code 00 00 00 01 followed by 0x67, the sequence parameter
				// set NAL.
				for (int i = 3; i < h264Stream.length; i++) {
					if ((h264Stream[i] == 0x01) && (h264Stream[i - 1] == 0x00) && (h264Stream[i - 2] == 0x00) && (h264Stream[i - 3] == 0x00)
							&& (h264Stream[i + 1] == 0x67)) {
						headerStartOffset = i - 3;
						break;
					}
				}

				Integer headerEnd = h264Stream.length;
				if (headerStartOffset != null) {
					// The header ends at the next 4-byte start code, or at the end of the data.
					for (int i = headerStartOffset + 4; i < h264Stream.length; i++) {
						if ((h264Stream[i] == 0x01) && (h264Stream[i - 1] == 0x00) && (h264Stream[i - 2] == 0x00) && (h264Stream[i - 3] == 0x00)) {
							headerEnd = i - 3;
							break;
						}
					}
					byte[] header = new byte[headerEnd - headerStartOffset];
					System.arraycopy(h264Stream, headerStartOffset, header, 0, headerEnd - headerStartOffset);

					AVCHeader avcHeader = new AVCHeader(header);
					avcHeader.parse();
					metadata.setH264Profile(avcHeader.getProfile());
					metadata.setH264Level(avcHeader.getLevel());
					log.debug(String.format("File '%s' has H264 profile %s and level %s", f.getName(), metadata.getH264Profile(), metadata.getH264Level()));
				} else {
					log.warn(String.format("Couldn't resolve H264 profile/level for file '%s' because Sequence parameter set header was not recognized",
							f.getName()));
				}
			} catch (IOException e) {
				// Read failures are only logged, and the profile and level stay unset.
				log.warn(String.format("Failed to retrieve H264 profile/level information for file '%s': %s", f.getName(), e.getMessage()));
			}
		}
	}
}
