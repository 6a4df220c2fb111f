/*
 * Groups the request parameters, the QAS result and the candidate POI list handed on for sorting.
 * Every field is null until set, and the list is stored by reference.
 */
package com.ellaza.search.common.pojo;

import com.ellaza.nlp.qas.QASResult;

import java.util.List;

public class SearchResultToSort {

	private QueryPara queryPara;
	private QASResult  qas;
	
	private List<POIObject> toSortList;
	
	public SearchResultToSort() {
		super();
	}

	public QueryPara getQueryPara() {
		return queryPara;
	}

	public void setQueryPara(QueryPara queryPara) {
		this.queryPara = queryPara;
	}

	public QASResult getQas() {
		return qas;
	}

	public void setQas( QASResult   qas) {
		this.qas = qas;
	}

	public List<POIObject> getToSortList() {
		return toSortList;
	}

	public void setToSortList(List<POIObject> toSortList) {
		this.toSortList = toSortList;
	}
}
