/*
 * Carries the parameters of one search request: the query text, place filters, an optional center
 * point with range, paging bounds and switches that steer the search. Fields are set and read only
 * through plain accessors. Range defaults to 2, useSortData to true and every other flag to false.
 * No field is checked here or derived from another.
 */
package com.ellaza.search.common.pojo;

import com.ellaza.nlp.qas.query.MapbarSearchPattern;

public class QueryPara {
	private String province;
	private String district;
	private String gbcode;
	private String city;
	private String strQuery;
	
	/**
	 * Null until setCenterPoint is called.
	 */
	private MapPoint centerPoint;
	
	/**
	 * Both constructors keep this value of 2 unless setRange changes it.
	 */
	private double range = 2;
	
	private String otherQuery;

	private boolean userbuy;

	private boolean sortbyprice;

	private boolean decidebyuser;

	private AreaSearchPara asPara;

	/**
	 * Paging bounds are stored as given; nothing here keeps start below end or either of them
	 * non-negative.
	 */
	private int      start; 
	private int      end;
	/**
	 * Stays 0 until setTotal is called.
	 */
	private int      total;

	/**
	 * Search type, null until set.
	 */
	private MapbarSearchPattern.SearchType type;
	
	private boolean useShould = false;
	
	private boolean useSecondSearch = false;	

	private String strType;
	
	/**
	 * The only switch that starts true.
	 */
	private boolean useSortData = true;
	
	public QueryPara() {
		super();
	}

	/**
	 * Sets the four given fields; all others keep their field defaults.
	 */
	public QueryPara(String city, String strQuery, int start, int end) {
		super();
		this.city = city;
		this.strQuery = strQuery;
		this.start = start;
		this.end = end;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStrQuery() {
		return strQuery;
	}

	public void setStrQuery(String strQuery) {
		this.strQuery = strQuery;
	}

	public String getOtherQuery() {
		return otherQuery;
	}

	public void setOtherQuery(String otherQuery) {
		this.otherQuery = otherQuery;
	}

	public boolean isUserbuy() {
		return userbuy;
	}

	public void setUserbuy(boolean userbuy) {
		this.userbuy = userbuy;
	}

	public boolean isSortbyprice() {
		return sortbyprice;
	}

	public void setSortbyprice(boolean sortbyprice) {
		this.sortbyprice = sortbyprice;
	}

	public boolean isDecidebyuser() {
		return decidebyuser;
	}

	public void setDecidebyuser(boolean decidebyuser) {
		this.decidebyuser = decidebyuser;
	}

	public AreaSearchPara getAsPara() {
		return asPara;
	}

	public void setAsPara(AreaSearchPara asPara) {
		this.asPara = asPara;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public MapbarSearchPattern.SearchType getType() {
		return type;
	}

	public void setType(MapbarSearchPattern.SearchType type) {
		this.type = type;
	}

	public double getRange() {
		return range;
	}

	public void setRange(double range) {
		this.range = range;
	}

	public boolean isUseShould() {
		return useShould;
	}

	public void setUseShould(boolean useShould) {
		this.useShould = useShould;
	}

	public boolean isUseSecondSearch() {
		return useSecondSearch;
	}

	public void setUseSecondSearch(boolean useSecondSearch) {
		this.useSecondSearch = useSecondSearch;
	}

	public MapPoint getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(MapPoint centerPoint) {
		this.centerPoint = centerPoint;
	}

	public String getStrType() {
		return strType;
	}

	public void setStrType(String strType) {
		this.strType = strType;
	}

	public boolean isUseSortData() {
		return useSortData;
	}

	public void setUseSortData(boolean useSortData) {
		this.useSortData = useSortData;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getGbcode() {
		return gbcode;
	}

	public void setGbcode(String gbcode) {
		this.gbcode = gbcode;
	}

	/**
	 * Prints centerPoint through MapPoint.toString, which truncates to six decimals, and prints
	 * asPara through its own toString.
	 */
	@Override
	public String toString() {
		return "QueryPara{" +
				"province='" + province + '\'' +
				", district='" + district + '\'' +
				", gbcode='" + gbcode + '\'' +
				", city='" + city + '\'' +
				", strQuery='" + strQuery + '\'' +
				", centerPoint=" + centerPoint +
				", range=" + range +
				", otherQuery='" + otherQuery + '\'' +
				", userbuy=" + userbuy +
				", sortbyprice=" + sortbyprice +
				", decidebyuser=" + decidebyuser +
				", asPara=" + asPara +
				", start=" + start +
				", end=" + end +
				", total=" + total +
				", type=" + type +
				", useShould=" + useShould +
				", useSecondSearch=" + useSecondSearch +
				", strType='" + strType + '\'' +
				", useSortData=" + useSortData +
				'}';
	}
}
