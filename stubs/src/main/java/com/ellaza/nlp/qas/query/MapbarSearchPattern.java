package com.ellaza.nlp.qas.query;

/**
 * Stand-in for the maker's query analysis (QAS): the kinds of search a reading stands for.
 */
public class MapbarSearchPattern {
	public enum SearchType {
		KEYWORD, NEARBY
	}

	public enum Priority {
		HIGH, LOW
	}
}
