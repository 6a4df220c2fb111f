package com.ellaza.nlp.qas.query;

/**
 * Stand-in for the maker's query analysis (QAS): the part of a query a SearchQuery holds.
 */
public class MapbarSearchQuery {
	public enum QueryKind {
		KEYWORD, NEARBY_CENTER, NEARBY_CONTEXT
	}
}
