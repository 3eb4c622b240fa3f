package org.zensaria.library.local.metadata.extractor.video;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.extractor.video.VideoDescription.VideoType;
import org.zensaria.util.FileUtils;

/**
 * Parse video file name to determine type of video and retrieve supplementary information from its name
 */
public class FileNameParser {
    /**
     * Compiled patterns used for recognizing patterns of episodic files names
     */
	private static Pattern[] EPISODIC_PATTERNS = { Pattern.compile("[s]([\\d]+)[e]([\\d]+).*", Pattern.CASE_INSENSITIVE), Pattern.compile("[s]([\\d]+)\\.[e]([\\d]+).*", Pattern.CASE_INSENSITIVE), 
		Pattern.compile("([\\d]+)[x]([\\d]+)", Pattern.CASE_INSENSITIVE), Pattern.compile("[s]([\\d]+)_[e]([\\d]+).*", Pattern.CASE_INSENSITIVE), 
		Pattern.compile("\\b([0][0-9]|[1][0-8])([\\d]{2,2})\\b.*", Pattern.CASE_INSENSITIVE), Pattern.compile("^([\\d])[\\s]([\\d]{2,2})", Pattern.CASE_INSENSITIVE),
		Pattern.compile("^([\\d]{1,2})[\\s]([\\d]{2,2})", Pattern.CASE_INSENSITIVE), Pattern.compile("([\\d]{1,2})[\\s]{0,1}-[\\s]{0,1}([\\d]{1,2})[\\s]*-", Pattern.CASE_INSENSITIVE), 
		Pattern.compile("season\\s([\\d]+)\\sepisode\\s([\\d]+).*", Pattern.CASE_INSENSITIVE) 
	};
	
	/**
	 * Both patterns use matches() with a leading and trailing .*, so the word anywhere in the
	 * name, in any case, marks the file as special.
	 */
	private static Pattern[] SPECIAL_PATTERNS = { Pattern.compile(".*trailer.*", Pattern.CASE_INSENSITIVE), Pattern.compile(".*sample.*", Pattern.CASE_INSENSITIVE)};
	/**
	 * The (?<!^) lookbehind skips a four-digit number at the very start, so a title such as "2012
	 * (2009)" yields 2009. Brackets are optional here, and group 2 is always the year.
	 */
	private static Pattern MOVIE_YEAR_PATTERN = Pattern.compile("(?<!^)(\\[|\\()?(\\b\\d{4}\\b)(\\]|\\)?)");
	/**
	 * Series years need brackets, so a bare number in an episode name is never taken as a year.
	 */
	private static Pattern SERIES_YEAR_PATTERN = Pattern.compile("(\\[|\\()(\\d{4})(\\]|\\))");
	
	/**
	 * Parse a video file to determine what kind of video content it represents and extract supplementary details.
	 */
	public static VideoDescription parse(File videoFile, Repository repository) {
		// Checked before the episodic patterns, so trailers and samples never reach an online
		// search.
		if(isSpecialContent(videoFile)) {
			return new VideoDescription(VideoType.SPECIAL, false);
		}
		
		Pattern descriptionPattern = getEpisodeMatch(videoFile);
		if (descriptionPattern != null) {
			return getEpisodeDescription(videoFile, descriptionPattern, repository);
		} else {
			return getMovieDescription(videoFile, repository);
		}
	}
	
	/**
	 * Evaluate whether the video file is special type of video content (trailers, samples)
	 */
	protected static boolean isSpecialContent(File videoFile) {
		String file = FileUtils.getFileNameWithoutExtension(videoFile).trim();
		for (Pattern pattern : SPECIAL_PATTERNS) {
			Matcher m = pattern.matcher(file);
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Evaluate if video represents episodic content and if yes, return description of its pattern
	 */
	protected static Pattern getEpisodeMatch(File videoFile) {
		String file = FileUtils.getFileNameWithoutExtension(videoFile).trim();

		// The first pattern that finds a match wins, so the explicit SxxEyy forms are tried before
		// the loose numeric ones. For example, "0512" matches only the fifth pattern, giving
		// season 5, episode 12.
		for (Pattern pattern : EPISODIC_PATTERNS) {
			Matcher m = pattern.matcher(file);
			if (m.find()) {
				return pattern;
			}
		}
		return null;
	}

	protected static VideoDescription getEpisodeDescription(File videoFile, Pattern pattern, Repository folder) {
		Integer year = getYearFromFileName(SERIES_YEAR_PATTERN, videoFile);
		
		// This matches the full name, extension included, not the trimmed name used in
		// getEpisodeMatch. If nothing is found, the result is marked as not to be searched.
		Matcher m = pattern.matcher(videoFile.getName());
		if (m.find()) {
			// Groups 1 and 2 hold only digits in every pattern, so parseInt can fail only on
			// numbers beyond int range.
			int seasonNumber = Integer.parseInt(m.group(1));
			int episodeNumber = Integer.parseInt(m.group(2));
			
			String fileBasedName = getVideoName(videoFile, pattern, SERIES_YEAR_PATTERN.pattern(), true, false);
			String folderBasedName = getParentFolderBasedName(videoFile, folder);
			
			return new VideoDescription(VideoType.EPISODE, true, new String[] {fileBasedName, folderBasedName}, seasonNumber, episodeNumber, year);
		} else {
			return new VideoDescription(VideoType.EPISODE, false);
		}
	}

	protected static VideoDescription getMovieDescription(File videoFile, Repository folder) {
		Integer year = getYearFromFileName(MOVIE_YEAR_PATTERN, videoFile);
		
		String fileBasedName = getVideoName(videoFile, null, MOVIE_YEAR_PATTERN.pattern(), false, false);
		String folderBasedName = getParentFolderBasedName(videoFile, folder);
		
		return new VideoDescription(VideoType.FILM, true, new String[] {fileBasedName, folderBasedName}, year);
	}

	/**
	 * The file name is tried first, then the nearest parent folder that is not a season, cd or
	 * video_ts folder.
	 */
	private static Integer getYearFromFileName(Pattern pattern, File videoFile) {
		Matcher m = pattern.matcher(videoFile.getName());
		Integer year = null;
		if (m.find()) {
			year = Integer.parseInt(m.group(2));
		} else {
			File folder = getSuitableParentFolder(videoFile.getParentFile());
			m = pattern.matcher(folder.getName());
			if (m.find()) {
				year = Integer.parseInt(m.group(2));
			}
		}
		return year;
	}

	/**
	 * Extract name of the video from video file
	 * 
	 * @param patternToDelete description of pattern that has to be delete before returning file name
	 * @param yearPattern pattern of the year that is removed from the name together with everything after it
	 * @param episodic indicator, whether video file represents episodic content
	 * @param folder indicator, whether name should be extracted from folder instead of file
	 */
	protected static String getVideoName(File videoFile, Pattern patternToDelete, String yearPattern, boolean episodic, boolean folder) {
		// Any path containing VIDEO_TS or VTS_ gives no name at all.
		if (isFileNameNondescriptive(videoFile.getPath())) {
			return null;
		}

		String file = videoFile.getName().trim();
		if (!folder) {
			file = FileUtils.getFileNameWithoutExtension(videoFile).trim();
		}

		if (patternToDelete != null) {
			file = patternToDelete.matcher(file).replaceAll("");
		}

		// Example: "Show.Name - S01E02 - Pilot". The pattern removes "S01E02 - Pilot", the hyphen
		// cut leaves "Show.Name ", and the result is "show name".
		if (episodic && !folder && file.indexOf("-") > -1) {
			file = file.substring(0, file.indexOf("-"));
		}
		// The class matches dot, pipe and underscore.
		file = file.replaceAll("[\\.|_|]", " ");
		if (!folder) {
			file = file.replaceAll("-", " ");
		}
		file = file.replaceAll(yearPattern + ".*", "");
		file = file.replaceAll("(\\[).*(\\])", "");
		// Runs before lowercasing: an all-caps word of four or more letters that is not at the
		// start, and everything after it, is dropped.
		file = file.replaceAll("(?<!^)(\\b[A-Z]{4,}\\b).*", "");
		file = file.toLowerCase();

		// Matches inside words too; everything from the first hit onwards is removed.
		file = file.replaceAll("(dvdrip|dvd-rip|bdrip|bd-rip|dvd|xvid|divx|xv|xvi|hd|hdtv|1080|720).*", "");

		file = file.replaceAll("\\s{2,}", " ");

		return file.trim();
	}
	
	/**
	 * Obtain video name from folder the video file is located in
	 */
	protected static String getParentFolderBasedName(File videoFile, Repository repository) {
		File repositoryFolder = repository.getFolder();
		// A file sitting directly in the repository folder gets no folder-based name.
		if (videoFile.getParentFile() != null && !videoFile.getParentFile().equals(repositoryFolder)) {
			File folder = getSuitableParentFolder(videoFile.getParentFile());
			String folderBasedMovieName = getVideoName(folder, null, MOVIE_YEAR_PATTERN.pattern(), false, true);
			return folderBasedMovieName;
		}

		return null;
	}
	
	protected static File getSuitableParentFolder(File videoFolder) {
		if (videoFolder != null) {
			String folderName = videoFolder.getName().toLowerCase();
			// Recurses past season, cd and video_ts folders. The result may be null once the path
			// runs out.
			if (folderName.startsWith("season") || folderName.startsWith("cd") || folderName.startsWith("video_ts")) {
				return getSuitableParentFolder(videoFolder.getParentFile());
			}
		}
		return videoFolder;
	}
	
	/*
	 * Check if a file name is bogus
	 */
	protected static boolean isFileNameNondescriptive(String filePath) {
		// Checks the whole path case-insensitively, so a VIDEO_TS ancestor folder also counts.
		String filePathFixed = filePath.toUpperCase();
		if (filePathFixed.indexOf("VIDEO_TS") > -1 || filePathFixed.indexOf("VTS_") > -1) {
			return true;
		}
		return false;
	}
}
