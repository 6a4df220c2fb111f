package com.ellaza.nlp.qas;

import com.ellaza.nlp.qas.query.MapbarSearchPattern.Priority;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.SearchType;
import com.ellaza.nlp.qas.query.MapbarSearchQuery.QueryKind;
import com.ellaza.util.tuples.Triplet;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's query analysis (QAS): the readings MapbarQAS made of one query.
 */
public class QASResult {

	/**
	 * One part of a reading; several words in one field are joined with ':', an unused field is
	 * null.
	 */
	public static class SearchQuery {
		public QueryKind queryKind;
		public String name;
		public String province;
		public String district;
		public String street;
		public String tags;
		public String type;

		@Override
		public String toString() {
			return queryKind + "{name=" + name + ", province=" + province + ", district=" + district
					+ ", street=" + street + ", tags=" + tags + ", type=" + type + "}";
		}
	}

	private final List<Triplet<SearchType, Priority, SearchQuery[]>> readings;
	private final Map<String, String[]> synonyms;

	QASResult(List<Triplet<SearchType, Priority, SearchQuery[]>> readings,
			Map<String, String[]> synonyms) {
		this.readings = readings;
		this.synonyms = synonyms;
	}

	/**
	 * The readings, most likely first.
	 */
	public List<Triplet<SearchType, Priority, SearchQuery[]>> generateMapbarSearchQuery() {
		return readings;
	}

	/**
	 * Synonym entries whose key is one of the query's words, or null when none is.
	 */
	public Map<String, String[]> generateSynonymsForSearcher() {
		return synonyms;
	}

	public String toStringResult() {
		StringBuilder sb = new StringBuilder();
		for (Triplet<SearchType, Priority, SearchQuery[]> r : readings) {
			sb.append(r.one).append(' ').append(r.two).append(' ')
					.append(java.util.Arrays.toString(r.three)).append("; ");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toStringResult();
	}
}
