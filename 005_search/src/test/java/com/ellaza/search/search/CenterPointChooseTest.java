/*
 * Checks how CenterPointChoose picks one POI as the center for a place name: get searches a city's
 * index, and ChooseBest groups candidates that lie close together and prefers the largest group
 * over the single best-weighted POI. KillDoubleTest also uses the poi helper.
 */
package com.ellaza.search.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellaza.search.common.pojo.POIObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CenterPointChooseTest {

	@BeforeClass
	public static void data() throws Exception {
		SampleData.ensure();
	}

	/**
	 * Builds a bare POI with only nid, coordinates, pointweight and rank, all stored as strings.
	 */
	static POIObject poi(String nid, double lon, double lat, int point, String rank) {
		POIObject poi = new POIObject();
		poi.getFields().put("nid", nid);
		poi.getFields().put("longitude", String.valueOf(lon));
		poi.getFields().put("latitude", String.valueOf(lat));
		poi.getFields().put("pointweight", String.valueOf(point));
		poi.getFields().put("rank", rank);
		return poi;
	}

	@Test
	public void getChoosesTheBestScoredOfTwoCloseHits() {
		// S001 and its car park S003 lie about 50 m apart: the higher point wins
		POIObject cp = CenterPointChoose.get("上海市", "中兴通讯股份有限公司上海研发中心", 100);
		assertEquals("S001", cp.getNid());
		// The form without a third argument picks the same POI.
		assertEquals("S001", CenterPointChoose.get("上海市", "中兴通讯股份有限公司上海研发中心").getNid());
		// A name with no hit gives null, not an exception.
		assertNull(CenterPointChoose.get("上海市", "不存在的地方", 100));
	}

	@Test
	public void chooseBestTakesTheLargestClusterOverTheBestPoint() {
		// far has the highest pointweight, 9, but lies about 8.5 km west; a, b and c lie within
		// about 55 m of one another, so the choice comes from that group, where b has the highest
		// pointweight.
		List<POIObject> list = new ArrayList<POIObject>(Arrays.asList(
				poi("far", 116.30, 39.90, 9, "0"),
				poi("a", 116.40, 39.90, 1, "0"),
				poi("b", 116.4003, 39.9002, 2, "0"),
				poi("c", 116.4006, 39.9001, 1, "0")));
		POIObject best = CenterPointChoose.ChooseBest(list, 100);
		assertEquals("b", best.getNid());
		assertEquals(2, best.getCount());
	}
}
