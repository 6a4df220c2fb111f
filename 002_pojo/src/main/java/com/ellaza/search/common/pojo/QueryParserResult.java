/*
 * Bundles what a query parse produced: the raw query string, the Lucene queries, the parsed
 * strings, the search queries and QAS result, a geocoding flag and a search type. Every field
 * starts null or false and changes only through its setter. Arrays are held by reference.
 */
package com.ellaza.search.common.pojo;

import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.query.MapbarSearchPattern;

import java.util.Arrays;

import org.apache.lucene.search.Query;

public class QueryParserResult {

	private String originalStrQuery;
	
	private Query[] query;
	
	private String[] parserStrs;
	
	private QASResult.SearchQuery[] sq;
	
	private QASResult qasResult;
	
	private boolean isCallGeocoding;
	
	private MapbarSearchPattern.SearchType type;

	public String getOriginalStrQuery() {
		return originalStrQuery;
	}

	public void setOriginalStrQuery(String originalStrQuery) {
		this.originalStrQuery = originalStrQuery;
	}

	public Query[] getQuery() {
		return query;
	}

	public void setQuery(Query[] query) {
		this.query = query;
	}

	/**
	 * These accessors are named queryResult but read and write the qasResult field.
	 */
	public QASResult getQueryResult() {
		return qasResult;
	}

	public void setQueryResult(QASResult queryResult) {
		this.qasResult = queryResult;
	}

	public boolean isCallGeocoding() {
		return isCallGeocoding;
	}

	public void setCallGeocoding(boolean isCallGeocoding) {
		this.isCallGeocoding = isCallGeocoding;
	}

	public MapbarSearchPattern.SearchType getType() {
		return type;
	}

	public void setType(MapbarSearchPattern.SearchType type) {
		this.type = type;
	}

	public QASResult.SearchQuery[] getSq() {
		return sq;
	}

	public void setSq(QASResult.SearchQuery[] sq) {
		this.sq = sq;
	}

	public String[] getParserStrs() {
		return parserStrs;
	}

	public void setParserStrs(String[] parserStrs) {
		this.parserStrs = parserStrs;
	}


	/**
	 * Arrays.toString prints null for an unset array instead of throwing.
	 */
	@Override
	public String toString() {
		return "QueryParserResult{" +
				"originalStrQuery='" + originalStrQuery + '\'' +
				", query=" + Arrays.toString(query) +
				", parserStrs=" + Arrays.toString(parserStrs) +
				", sq=" + Arrays.toString(sq) +
				", qasResult=" + qasResult +
				", isCallGeocoding=" + isCallGeocoding +
				", type=" + type +
				'}';
	}
}
