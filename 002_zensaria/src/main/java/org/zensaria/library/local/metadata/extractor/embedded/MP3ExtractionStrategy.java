package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.reference.GenreTypes;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;

public class MP3ExtractionStrategy extends AudioExtractionStrategy {

	@Override
	public void extractMetadata(AudioMetadata metadata, AudioFile f, AudioHeader header, Tag tag) throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, f, header, tag);
		
		if (tag != null) {
			if (tag instanceof ID3v1Tag) {
				metadata.setGenre(tag.getFirst(FieldKey.GENRE));				
			} else {
				metadata.setGenre(getGenreString(tag.getFirst(FieldKey.GENRE)));				
			}
		}
	}

	@Override
	protected AudioContainer getContainer() {
		return AudioContainer.MP3;
	}
	
	protected String getGenreString(String genreDefinition) {
		// resolves ID3v2 genre references like "(13)", "(RX)" and "(CR)"
		List<String> resultGenre = new ArrayList<String>();
		String workingGenreDef = "";
		
		//V22Tag.GENRE and V23Tag.GENRE can have \x00 instead of slash
		if (genreDefinition.indexOf('\u0000') > -1) { 
			String[] tokens = genreDefinition.split("\\x00");
			for (String token : tokens) {
				if (NumberUtils.isNumber(token)) { //add brackets around number to parse it properly
					workingGenreDef = String.format("%s(%s)", workingGenreDef, token.trim());
				} else {
					workingGenreDef = String.format("%s%s", workingGenreDef, token.trim());
				}
			}
		} else {
			workingGenreDef = genreDefinition.replaceAll("\\(\\(", "("); //first replace all double brackets
		}
		
		int startPos = workingGenreDef.indexOf("(");
		int endPos = -1;
		if (startPos > -1) {
			while (startPos > -1) {
				if (endPos + 1 < startPos) {
					resultGenre.add(workingGenreDef.substring(endPos + 1, startPos));
				}
				endPos = workingGenreDef.indexOf(")", startPos);
				if (endPos < 0) { //unmatched bracket, keep the rest as plain text
					resultGenre.add(workingGenreDef.substring(startPos));
					endPos = workingGenreDef.length() - 1;
					break;
				}

				String betweenBrackets = workingGenreDef.substring(startPos + 1, endPos);
				try { //parse numeric references
					Integer genreNumber = new Integer(betweenBrackets);
					String genreName = GenreTypes.getInstanceOf().getValueForId(genreNumber);
					if (ObjectValidator.isNotEmpty(genreName)) {
						resultGenre.add(genreName);
					}
				} catch (NumberFormatException e) { //parse special references
					String nonNumericReference = "";
					if (betweenBrackets.equals("RX")) {
						nonNumericReference = "Remix";
					} else if (betweenBrackets.equals("CR")) {
						nonNumericReference = "Cover";
					} else {
						nonNumericReference = "("+betweenBrackets+")";
					}
					resultGenre.add(nonNumericReference);
				}

				startPos = workingGenreDef.indexOf("(", startPos + 1);
			}
			if (endPos + 1 < workingGenreDef.length()) {
				resultGenre.add(workingGenreDef.substring(endPos + 1));
			}
		} else {
			resultGenre.add(genreDefinition); //add the original genre definition if there are no numeric references
		}
		return CollectionUtils.listToCSV(resultGenre, " ", true);
	}
	

}
