/*
 * Collects the output of one search: the matched POIs, a separate list of top entries and a total
 * count. It also keeps the parse result, the request parameters and the center POI behind that
 * output.
 */
package com.ellaza.search.common.pojo;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

	/**
	 * Both lists start empty rather than null, but setPois and setTops can replace them with null.
	 */
	private List<POIObject> pois = new ArrayList<POIObject>();
	
	private List<POIObject> tops = new ArrayList<POIObject>();

	/**
	 * Set apart from pois, so it can differ from the list's size.
	 */
	private int totalCount;
	
	private QueryParserResult parserResult;
	
	private QueryPara para;

	private POIObject centerPoi;
	
	public SearchResult() {
	}

	public List<POIObject> getPois() {
		return pois;
	}

	public void setPois(List<POIObject> pois) {
		this.pois = pois;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public QueryParserResult getParserResult() {
		return parserResult;
	}

	public void setParserResult(QueryParserResult parserResult) {
		this.parserResult = parserResult;
	}

	public QueryPara getPara() {
		return para;
	}

	public void setPara(QueryPara para) {
		this.para = para;
	}

	public List<POIObject> getTops() {
		return tops;
	}

	public void setTops(List<POIObject> tops) {
		this.tops = tops;
	}

	public POIObject getCenterPoi() {
		return centerPoi;
	}

	public void setCenterPoi(POIObject centerPoi) {
		this.centerPoi = centerPoi;
	}

	/**
	 * Leaves out centerPoi.
	 */
	@Override
	public String toString() {
		return "SearchResult{" +
				"pois=" + pois +
				", tops=" + tops +
				", totalCount=" + totalCount +
				", parserResult=" + parserResult +
				", para=" + para +
				'}';
	}
}
