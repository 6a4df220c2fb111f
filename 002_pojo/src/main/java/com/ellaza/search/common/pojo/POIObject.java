/*
 * Wraps a string map of indexed fields for a point of interest and exposes typed getters over it.
 * It also keeps plain fields such as score, distance, docId and count, which are set separately.
 * Most getters look up a fixed key and fall back to a default when the key is absent: an empty
 * string for text, 0 or 1 for numbers, and null for name, nid and city. Numeric getters parse the
 * stored text on each call.
 */
package com.ellaza.search.common.pojo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class POIObject implements  Serializable{
	
	private static final long serialVersionUID = 19850912370102L;
	
	/**
	 * Backing store for the getters; setFields replaces it, and a null map would make those
	 * getters throw NullPointerException.
	 */
	private Map<String, String> fields = new HashMap<String, String>();
	
	private String name;
	private String address;
	private String province;
	private String city;
	private String district;
	private String nid;
	private String phone;
	private String tag;
	private String typeCode;
	private String typeName;
	private String brand;
	private double lon;
	private double lat;
	private String confidenceLevel;
	private String rank;
	private int docId;
	private float score;
	
	private double distance;
	
	private String direct;
	
	private int hit;
	private int point;
	
	private int cityPoint;
	
	private int count;
	
	private String customer;

	/**
	 * Returns "" when the key is absent, but null when the key is present and maps to null.
	 */
	public String get(String fieldName) {
		String returnStr = "" ;
		if (fields.containsKey(fieldName)) {
			returnStr = fields.get(fieldName);
		}
		return returnStr;
	}

	/**
	 * Returns the live map, so changes made through it show in every getter.
	 */
	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}

	/**
	 * Prefers the alias key over name; returns null when neither key is present.
	 */
	public String getName() {
		if (fields.containsKey("alias")) {
			return fields.get("alias");
		}
		return fields.get("name");
	}

	public String getAddress() {
		if (fields.containsKey("address")) {
			return fields.get("address");
		}
		return "";
	}
	public String getProvince() {
		if (fields.containsKey("province")){
			return fields.get("province");
		}
		return "";
	}

	public String getDistrict() {
		if (fields.containsKey("district")){
			return fields.get("district");
		}
		return "";
	}

	public String getNid() {
		return fields.get("nid");
	}

	public String getPhone() {
		if (fields.containsKey("phone")) {
			return fields.get("phone");
		}
		return "";
	}

	public String getTag() {
		if (fields.containsKey("tag")) {
			return fields.get("tag");
		}
		return "";
	}

	public String getTypeCode() {
		if (fields.containsKey("typecode")) {
			return fields.get("typecode");
		}
		return "";
	}

	public String getBrand() {
		if (fields.containsKey("brand")) {
			return fields.get("brand");
		}
		return "";
	}

	/**
	 * An absent key gives 0; present but non-numeric text makes parseDouble throw
	 * NumberFormatException.
	 */
	public double getLon() {
		if (fields.containsKey("longitude")) {
			return Double.parseDouble(fields.get("longitude"));
		}
		return 0;
	}

	public double getLat() {
		if (fields.containsKey("latitude")) {
			return Double.parseDouble(fields.get("latitude"));
		}
		return 0;
	}

	public String getConfidenceLevel() {
		if (fields.containsKey("confidencelevel")) {
			return  fields.get("confidencelevel");
		}
		return "";	
	}

	/**
	 * Defaults to the string "0", not an empty string.
	 */
	public String getRank() {
		if (fields.containsKey("rank")) {
			return fields.get("rank");
		}
		return "0";
	}

	public int getDocId() {
		return docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}
	
	public String getTypeName() {
		if (fields.containsKey("typename")) {
			return fields.get("typename");
		}
		return "";
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	/**
	 * Defaults to 0; parseInt throws NumberFormatException on non-integer text.
	 */
	public int getHit() {
		if (fields.containsKey("hit")) {
			return Integer.parseInt(fields.get("hit"));
		}
		return 0;
	}
	
	/**
	 * An absent weight defaults to 1, unlike getHit, which defaults to 0.
	 */
	public int getPoint() {
		if (fields.containsKey("pointweight")) {
			return Integer.parseInt(fields.get("pointweight"));
		}
		return 1;
	}
	
	public int getCityPoint() {
		if (fields.containsKey("pointweightofcity")) {
			return Integer.parseInt(fields.get("pointweightofcity"));
		}
		return 1;
	}

	/**
	 * Returns null rather than "" when cityname is absent.
	 */
	public String getCity() {
		if(fields.containsKey("cityname"))
			return fields.get("cityname");
		else
			return null;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	/**
	 * Prints only the field map, leaving out score, distance and the other plain fields.
	 */
	@Override
	public String toString() {
		return "POIObject{" +
				"fields=" + fields +
				'}';
	}
}
