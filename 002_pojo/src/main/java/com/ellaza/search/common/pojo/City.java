/*
 * Loads five lookup tables from files under C.DATA_PATH once, when the class is initialized, and
 * answers static lookups against them. Each City instance is a plain record of province and city
 * details and is stored as a value in the last table. The static block builds every path first. It
 * then calls LoadCodeFile four times for key=value files read as GBK, and LoadProvinceCSV once for
 * a comma-separated UTF-8 file. Both loaders log failures and return whatever they gathered, so a
 * missing file leaves an empty map whose lookups return null. Only the static block assigns these
 * maps.
 */
package com.ellaza.search.common.pojo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class City {
	
	private static final String CITYCODE = "citycode";
	private static final Log LOG = LogFactory.getLog(City.class);
	
	/**
	 * Filled only by the static block; keys and values are trimmed when loaded.
	 */
	private static Map<String, String>	ht_city	  = new HashMap<String, String>();
	private static Map<String, String>	ht_codes				= new HashMap<String, String>();
	private static Map<String, String>	ht_codes_name = new HashMap<String, String>();
	private static Map<String, String>	ht_city_city  = new HashMap<String, String>();
	
	/**
	 * Keyed by the fourth column of each four-field line, not by the City's own cityCode, which
	 * comes from the third column.
	 */
	private static Map<String, City> PROVINCE_CITY_CODE;
	
	private static String	cityname_file				  = null;
	private static String	areacode_file				    = null;
	private static String	areacode_cityname_file  = null;
	private static String	differentcity_file			= null;

	private static String province_city_code_file = null;
	
	static {
		cityname_file = C.DATA_PATH+File.separator+CITYCODE+File.separator+"citycode.txt";
		areacode_file = C.DATA_PATH+File.separator+CITYCODE+File.separator+"areacode.txt";
		areacode_cityname_file = C.DATA_PATH+File.separator+CITYCODE+File.separator+"areacode_cityname2.txt";
		differentcity_file = C.DATA_PATH+File.separator+CITYCODE+File.separator+"DifferentCity.txt";
		province_city_code_file = C.DATA_PATH+File.separator+CITYCODE+File.separator+"province_city_code.city";	
		// Each load uses put, so a duplicate key later in the same file overwrites the earlier
		// entry.
		ht_city = LoadCodeFile(cityname_file);
		ht_codes = LoadCodeFile(areacode_file);
		ht_codes_name = LoadCodeFile(areacode_cityname_file);
		ht_city_city = LoadCodeFile(differentcity_file);
		PROVINCE_CITY_CODE = LoadProvinceCSV(province_city_code_file);
	}

	public static String GetCityCode(String cityName) {
		if (cityName == null) {
			return null;
		}
		return ht_city.get(cityName);
	}

	public static String GetCityCodeByAreaCode(String areacode) {
		if (areacode == null) {
			return null;
		}
		return ht_codes.get(areacode);
	}

	public static String GetCityNameByAreaCode(String areacode) {
		if (areacode == null) {
			return null;
		}
		return ht_codes_name.get(areacode);
	}

	/**
	 * A name found in the table is replaced by its mapped value; an unlisted name X comes back as
	 * X, and null comes back as null.
	 */
	public static String GetStandardCityName(String cityName) {
		if (cityName == null) {
			return null;
		}
		String strCity = ht_city_city.get(cityName);
		if (strCity == null) {
			return cityName;
		}
		return strCity;
	}
	
	/**
	 * The returned City has provinceCode and areaCode null, because the loader sets only three of
	 * its fields.
	 */
	public static City GetCityInfo(String cityCode){
		if(cityCode == null ){
			return null;
		}
		
		return PROVINCE_CITY_CODE.get(cityCode);
	}

	private static Map<String, String> LoadCodeFile(String filename) {
		Map<String, String> ht = new HashMap<String, String>();
		BufferedReader br = null;
		try {
			String line = "";
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					filename), "gbk"));
			while ((line = br.readLine()) != null) {
				// Blank or whitespace-only lines are skipped, so they never reach the split below.
				if (line.trim().equals("")) {
					continue;
				}
				// Each remaining line must hold key=value. A line without '=' raises an index
				// exception, which the catch logs, ending the read with the entries stored so far.
				// Text after a second '=' is dropped: a=b=c stores a to b.
				String[] items = line.split("=");
				ht.put(items[0].trim(), items[1].trim());
			}
		} catch (Exception e) {
			LOG.error(e);
		}finally{
			if(br != null ){
				try {
					br.close();
				} catch (IOException e) {
					LOG.error(e);
				}
			}
		}
		return ht;
	}
	
	
	/**
	 * Only lines that split into exactly four comma-separated fields become City objects, and
	 * other lines are skipped without a log. String.split drops trailing empty fields, so a line
	 * such as p,n,c, yields three parts and is skipped.
	 */
	private static Map<String, City> LoadProvinceCSV(String fileName) {
		Map<String, City> map = new HashMap<String, City>();
		BufferedReader br = null;
		try {
			String line = "";
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					fileName), "utf-8"));
			
			while ((line = br.readLine()) != null) {
				String[] tmp = line.split(",");
				if(tmp.length == 4){
					City city = new City();
					city.setProvinceName(tmp[0]);
					city.setStandName(tmp[1]);
					city.setCityCode(tmp[2]);
					map.put(tmp[3], city);
				}
			}
			
		} catch (UnsupportedEncodingException e){
			LOG.error(e);
		}catch (FileNotFoundException e) {
			LOG.error(e);
		}catch (IOException e) {
			LOG.error(e);
		}finally{
			if(br != null ){
				try {
					br.close();
				} catch (IOException e) {
					LOG.error(e);
				}
			}
		}
		return map;
	}

public City() {
	
}

/**
 * Sets all five fields; the file loader uses the no-argument constructor and three setters
 * instead.
 */
public City(String cityCode, String provinceCode, String provinceName,
		String standName, String areaCode) {
	super();
	this.cityCode = cityCode;
	this.provinceCode = provinceCode;
	this.provinceName = provinceName;
	this.standName = standName;
	this.areaCode = areaCode;
}

private String cityCode;
private String provinceCode;
private String provinceName;
private String standName;
private String areaCode;


public String getCityCode() {
	return cityCode;
}
public void setCityCode(String cityCode) {
	this.cityCode = cityCode;
}
public String getProvinceCode() {
	return provinceCode;
}
public void setProvinceCode(String provinceCode) {
	this.provinceCode = provinceCode;
}
public String getProvinceName() {
	return provinceName;
}
public void setProvinceName(String provinceName) {
	this.provinceName = provinceName;
}
public String getStandName() {
	return standName;
}
public void setStandName(String standName) {
	this.standName = standName;
}
public String getAreaCode() {
	return areaCode;
}
public void setAreaCode(String areaCode) {
	this.areaCode = areaCode;
}
@Override
public String toString() {
	return "City [cityCode=" + cityCode + ", provinceCode=" + provinceCode
			+ ", provinceName=" + provinceName + ", standName=" + standName
			+ ", areaCode=" + areaCode + "]";
}

	
}
