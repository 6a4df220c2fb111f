/*
 * Checks the static City lookups that map city names, area codes and city codes to one another
 * from the city-code files, and the null they give for null or unknown input.
 */
package com.ellaza.search.common.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CityTest {

	@Test
	public void lookupsReadTheCityCodeFiles() {
		assertEquals("110000", City.GetCityCode("北京市"));
		assertEquals("310000", City.GetCityCodeByAreaCode("021"));
		assertEquals("北京市", City.GetCityNameByAreaCode("010"));
		assertNull(City.GetCityCode(null));
		assertNull(City.GetCityCodeByAreaCode("999"));
	}

	@Test
	public void standardNameFallsBackToTheInput() {
		// A short name such as 上海 gets its standard form, and a name that is already standard
		// comes back unchanged.
		assertEquals("上海市", City.GetStandardCityName("上海"));
		assertEquals("天津市", City.GetStandardCityName("天津市"));
		assertNull(City.GetStandardCityName(null));
	}

	@Test
	public void cityInfoIsKeyedByTheFourthField() {
		City city = City.GetCityInfo("010");
		assertEquals("110000", city.getCityCode());
		assertEquals("北京市", city.getProvinceName());
		assertEquals("北京市", city.getStandName());
		// GetCityInfo is keyed by area code, such as "010", so a city code like "110000" finds
		// nothing.
		assertNull(City.GetCityInfo("110000"));
	}
}
