/*
 * Runs prefix searches over one or more Lucene indexes at once, returning one result page per
 * search category. The constructor opens a near-real-time reader on each indexer's writer and
 * merges them under a MultiReader. Each search first refreshes changed sub-readers, then builds
 * one query per category listed for the file type, and converts the kept hits into SearchResult
 * objects. search is synchronized because refreshing replaces the shared reader fields; close
 * releases the current reader.
 */
package org.zensaria.library.search;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.Version;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Searcher {
	private static final Logger log = LoggerFactory.getLogger(Searcher.class);

	/**
	 * Sets the category order for each file type, and therefore the order of the holders that
	 * search returns. VIDEO, IMAGE and AUDIO are the only keys, so any other type leaves search
	 * with a null list.
	 */
	private static Map<MediaFileType, List<SearchIndexer.SearchCategory>> categoryMapping = new HashMap<MediaFileType, List<SearchIndexer.SearchCategory>>();
	static {
		categoryMapping.put(MediaFileType.VIDEO,
				Arrays.asList(
				new SearchIndexer.SearchCategory[] { SearchIndexer.SearchCategory.MOVIES, 
                        SearchIndexer.SearchCategory.SERIES, 
						SearchIndexer.SearchCategory.EPISODES, 
						SearchIndexer.SearchCategory.FILES,
                        SearchIndexer.SearchCategory.FOLDERS, 
						SearchIndexer.SearchCategory.ONLINE_ITEMS, 
						SearchIndexer.SearchCategory.ONLINE_CONTAINERS }
		));
		categoryMapping.put(MediaFileType.IMAGE, Arrays.asList(
				new SearchIndexer.SearchCategory[] { SearchIndexer.SearchCategory.FILES, 
                        SearchIndexer.SearchCategory.FOLDERS, 
						SearchIndexer.SearchCategory.ONLINE_ITEMS, 
						SearchIndexer.SearchCategory.ONLINE_CONTAINERS }));
		categoryMapping.put(MediaFileType.AUDIO, Arrays.asList(
				new SearchIndexer.SearchCategory[] { SearchIndexer.SearchCategory.ALBUM_ARTISTS, 
						SearchIndexer.SearchCategory.ALBUMS, 
						SearchIndexer.SearchCategory.MUSIC_TRACKS, 
						SearchIndexer.SearchCategory.FILES, 
						SearchIndexer.SearchCategory.FOLDERS, 
						SearchIndexer.SearchCategory.ONLINE_ITEMS, 
						SearchIndexer.SearchCategory.ONLINE_CONTAINERS }));
	}

	private MultiReader ireader;
	private DirectoryReader[] subReaders;

	public Searcher(SearchIndexer... indexers) throws IOException {
		this.subReaders = new DirectoryReader[indexers.length];
		for (int i = 0; i < indexers.length; i++) {
			IndexWriter writer = indexers[i].getWriter();
			// Opens a near-real-time reader on the writer with deletes applied, so documents the
			// writer has not yet committed are already searchable.
			this.subReaders[i] = DirectoryReader.open(writer, true);
		}

		// The true flag makes the MultiReader own the sub-readers, so closing it in close() closes
		// them as well.
		this.ireader = new MultiReader((IndexReader[]) this.subReaders, true);
	}

	/**
	 * Every category gets the same offset and count, so a page index means the same thing in each
	 * holder.
	 */
	public synchronized List<SearchResultsHolder> search(String term, MediaFileType fileType, int offset, int count)
			throws IOException {
		    log.debug(String.format("Performing search for term '%s'", term));
			openReader();
			IndexSearcher isearcher = new IndexSearcher(this.ireader);
			List<SearchResultsHolder> results = new ArrayList<SearchResultsHolder>();
			for (SearchIndexer.SearchCategory category : categoryMapping
					.get(fileType)) {
				results.add(runSearchForCategory(isearcher, category, fileType, term, offset, count));
			}
			return results;
	}

	public void close() {
		try {
			this.ireader.close();
		} catch (IOException e) {
			log.warn("Failed to close index reader", e);
		}
	}

	/**
	 * Combines three required parts: an exact fileType term, the category term, and a group that
	 * requires every analyzed token of the search text as a prefix of "value". For instance,
	 * tokens "star" and "wa" give value:star* AND value:wa*.
	 */
	private SearchResultsHolder runSearchForCategory(IndexSearcher isearcher, SearchIndexer.SearchCategory category,
			MediaFileType fileType, String term, int offset, int count) throws IOException {
		BooleanQuery termQuery = new BooleanQuery();
		List<String> termParts = tokenizeQuery(term);
		for (String termPart : termParts) {
			WildcardQuery qv = new WildcardQuery(new Term("value", termPart.trim() + "*"));
			termQuery.add(qv, BooleanClause.Occur.MUST);
		}
		BooleanQuery query = new BooleanQuery();

		TermQuery fileTypeQuery = new TermQuery(new Term("fileType", fileType.toString()));
		query.add(fileTypeQuery, BooleanClause.Occur.MUST);

		WildcardQuery categoryQuery = new WildcardQuery(new Term("category", category.toString()));
		query.add(categoryQuery, BooleanClause.Occur.MUST);
		
		query.add(termQuery, BooleanClause.Occur.MUST);
		
		// Lucene can only return the top N hits, so it fetches offset + count of them and then
		// slices off the window; offset 20 and count 10 fetch 30 and keep positions 20 to 29.
		TopDocs result = isearcher.search(query, offset + count);
		List<SearchResult> foundItems = new ArrayList<SearchResult>();
		List<ScoreDoc> hits = CollectionUtils.getSubList(Arrays.asList(result.scoreDocs), offset, count);
		for (ScoreDoc doc : hits) {
			// Loads the stored fields of each kept hit by its internal doc id from the same
			// searcher.
			foundItems.add(SearchResult.fromDoc(isearcher.doc(doc.doc)));
		}

		SearchResultsHolder holder = new SearchResultsHolder();
		// totalHits counts every match, not only the ones fetched, which is what gives callers the
		// full result size for paging.
		holder.setTotalMatched(result.totalHits);
		holder.setCategory(category);
		holder.setItems(foundItems);
		return holder;
	}

	/**
	 * openIfChanged returns null for an unchanged reader. The MultiReader is rebuilt only when at
	 * least one sub-reader was replaced, and the replaced ones are closed. The old MultiReader is
	 * not closed, as that would close the sub-readers it shares with the new one.
	 */
	private void openReader() throws IOException {
		boolean changed = false;
		for (int i = 0; i < this.subReaders.length; i++) {
			DirectoryReader originalReader = this.subReaders[i];
			DirectoryReader updatedIndexReader = DirectoryReader.openIfChanged(originalReader);
			if (updatedIndexReader != null) {
				changed = true;
				this.subReaders[i] = updatedIndexReader;
				originalReader.close();
			}
		}

		if (changed)
			this.ireader = new MultiReader((IndexReader[]) this.subReaders);
	}

	/**
	 * Runs the search text through the same analyzer type used on the "value" field, so query
	 * tokens are split and normalised the way the indexed text was.
	 */
	private List<String> tokenizeQuery(String term) throws IOException {
		List<String> query = new ArrayList<String>();

		Analyzer analyzer = new ZensariaSearchAnalyzer(Version.LUCENE_44);
		TokenStream tokenStream = analyzer.tokenStream("value", new StringReader(term));
		CharTermAttribute termAtt = tokenStream.addAttribute(CharTermAttribute.class);
		try {
			// The TokenStream contract calls for reset before the first incrementToken and end
			// after the last; the finally block closes the stream and the analyzer even when
			// tokenizing fails.
			tokenStream.reset();
			while (tokenStream.incrementToken()) {
				// The term attribute is reused for every token, so its text is copied out with
				// toString on each step.
				query.add(termAtt.toString());
			}
			tokenStream.end();
		} finally {
			tokenStream.close();
			analyzer.close();
		}

		return query;
	}
}
