/*
 * Holds a sorted POI list with a confidence flag, a count and an info string. Defaults are conf
 * true, info empty, confidenceNum -1 and result null. The fields declared after the accessors
 * still take these values at construction.
 */
package com.ellaza.search.common.pojo;

import java.util.List;

public class SortResult {

	private boolean conf = true;
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<POIObject> getResult() {
		return result;
	}

	public void setResult(List<POIObject> result) {
		this.result = result;
	}

	public int getConfidenceNum() {
		return confidenceNum;
	}

	public void setConfidenceNum(int confidenceNum) {
		this.confidenceNum = confidenceNum;
	}

	public boolean isConf() {
		return conf;
	}

	public void setConf(boolean conf) {
		this.conf = conf;
	}

	private String info = "";
	
	private int confidenceNum = -1;
	
	private List<POIObject> result;
}
