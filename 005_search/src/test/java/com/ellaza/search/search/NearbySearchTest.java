/*
 * Checks POISearcher's nearby searches on the sample data: with a center found by name or given by
 * the caller, with a range, with an optional rectangle, and as keyword-near and second searches.
 * Results must come nearest first, and top entries are listed apart and taken off the result list.
 */
package com.ellaza.search.search;

import static com.ellaza.search.search.KeywordSearchTest.nids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.nlp.qas.query.MapbarSearchPattern;
import com.ellaza.search.common.pojo.AreaSearchPara;
import com.ellaza.search.common.pojo.MapPoint;
import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.SearchResult;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class NearbySearchTest {
	// the POI 西便门 of the sample
	private static final MapPoint XIBIANMEN = new MapPoint(116.3545, 39.9005);

	@BeforeClass
	public static void data() throws Exception {
		SampleData.ensure();
	}

	/**
	 * Distances need only be non-decreasing, so equal distances pass.
	 */
	private static void assertNearestFirst(List<POIObject> pois) {
		for (int i = 1; i < pois.size(); i++) {
			assertTrue(pois.get(i - 1).getDistance() <= pois.get(i).getDistance());
		}
	}

	@Test
	public void searchedCenterGivesStationsInRangeNearestFirst() {
		QueryPara para = new QueryPara("北京市", "西便门附近的加油站", 0, 50);
		SearchResult result = POISearcher.search(para);
		// The search stores the center it found back into para.
		assertEquals(XIBIANMEN.getLonLat(), para.getCenterPoint().getLonLat());
		// B002 is a top entry within range; B005 (2.8 km) and the top B003 (8.9 km) lie out of it
		assertEquals("[B006, B001, B004]", nids(result.getPois()).toString());
		assertNearestFirst(result.getPois());
		assertEquals("[B002]", nids(result.getTops()).toString());
		// four in range, three once the top is taken off: a page past them is empty
		assertEquals("[]", nids(POISearcher.query(new QueryPara("北京市", "西便门附近的加油站", 4, 50))).toString());
	}

	@Test
	public void givenCenterIsSearchedAround() {
		QueryPara para = new QueryPara("北京市", "加油站", 0, 50);
		para.setType(MapbarSearchPattern.SearchType.NEARBY);
		para.setCenterPoint(XIBIANMEN);
		// With range 3, B005, 2.8 km away, joins the results; the searched-center test leaves it
		// out.
		para.setRange(3);
		SearchResult result = POISearcher.search(para);
		assertEquals("[B006, B001, B004, B005]", nids(result.getPois()).toString());
		assertNearestFirst(result.getPois());
		assertEquals("[B002]", nids(result.getTops()).toString());
	}

	@Test
	public void areaKeepsResultsAndTopsInsideTheRectangle() {
		// The rectangle spans 116.3525 to 116.3600 and 39.9000 to 39.9100, taking in the center
		// 116.3545, 39.9005.
		AreaSearchPara area = new AreaSearchPara(new MapPoint(116.3525, 39.9100), new MapPoint(116.3600, 39.9000));
		QueryPara para = new QueryPara("北京市", "西便门附近的加油站", 0, 50);
		para.setAsPara(area);
		SearchResult result = POISearcher.search(para);
		assertEquals("[B006, B001]", nids(result.getPois()).toString());
		assertEquals("[B002]", nids(result.getTops()).toString());

		para = new QueryPara("北京市", "西便门附近的加油站", 0, 50);
		// The west edge, 116.3550, lies east of the center, which narrows the rectangle.
		para.setAsPara(new AreaSearchPara(new MapPoint(116.3550, 39.9050), new MapPoint(116.3600, 39.9000)));
		result = POISearcher.search(para);
		assertEquals("[B006, B001]", nids(result.getPois()).toString());
		// B002 lies within range but outside the rectangle
		assertEquals("[]", nids(result.getTops()).toString());
	}

	@Test
	public void keywordNearSearchWithSearchedAndGivenCenter() {
		QueryPara para = new QueryPara("北京市", "西便门加油站", 0, 50);
		// No center is set here, so the search finds one itself; the far top entry B003 must not
		// appear.
		List<POIObject> pois = POISearcher.keywordNearSearch(para).getPois();
		assertTrue(nids(pois).toString(), nids(pois).containsAll(java.util.Arrays.asList("B001", "B002")));
		assertTrue(!nids(pois).contains("B003"));
		assertNearestFirst(pois);

		para = new QueryPara("北京市", "西便门加油站", 0, 50);
		para.setCenterPoint(XIBIANMEN);
		pois = POISearcher.keywordNearSearch(para).getPois();
		assertEquals("[B001, B002]", nids(pois).toString());
		// With the given center, B001 lies about 350 m away.
		assertEquals(350, pois.get(0).getDistance(), 10);
	}

	@Test
	public void secondSearchDropsTheUnmatchedWord() {
		QueryPara para = new QueryPara("北京市", "西便门烤鸭加油站", 0, 50);
		// The full query matches nothing because of 烤鸭; with second search on, clauses that each
		// drop one word can match.
		assertEquals("[]", nids(POISearcher.query(para)).toString());
		para.setUseSecondSearch(true);
		assertEquals("[B006, B001]", nids(POISearcher.query(para)).toString());
	}
}
