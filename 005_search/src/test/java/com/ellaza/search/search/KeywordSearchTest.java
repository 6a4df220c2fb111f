package com.ellaza.search.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeywordSearchTest {

	@BeforeClass
	public static void data() throws Exception {
		SampleData.ensure();
	}

	static List<String> nids(List<POIObject> pois) {
		List<String> nids = new ArrayList<String>();
		for (POIObject poi : pois) {
			nids.add(poi.getNid());
		}
		return nids;
	}

	@Test
	public void keywordSearchMergesTopsAndTakesThemOffTheList() {
		QueryPara para = new QueryPara("北京市", "中石化西便门加油站", 0, 200);
		SearchResult result = POISearcher.search(para);
		// the synonym 中国石化 matches B006 (super index) and B002, but B002 is a top entry of 加油站
		assertEquals(3, result.getTotalCount());
		assertEquals("[B006, B001]", nids(result.getPois()).toString());
		assertEquals("[B002, B003]", nids(result.getTops()).toString());
		assertEquals("中石化西便门加油站", result.getPois().get(1).getName());
	}

	@Test
	public void pagingCutsTheListAndSuperHitsComeFirst() {
		QueryPara para = new QueryPara("北京市", "中石化加油站", 0, 200);
		List<String> all = nids(POISearcher.query(para));
		// B006 lies in the super index, B004 in the spider one; the tops B002 and B003 are taken off
		assertEquals("[B006, B001, B004]", all.toString());
		para = new QueryPara("北京市", "中石化加油站", 1, 2);
		assertEquals("[B001]", nids(POISearcher.query(para)).toString());
		// five hits, but three left once the tops are taken off: a page past them is empty
		para = new QueryPara("北京市", "中石化加油站", 4, 10);
		assertEquals("[]", nids(POISearcher.query(para)).toString());
	}

	@Test
	public void topsOfAnotherTypeAreDropped() {
		List<POIObject> stations = POISearcher.topMap.get("北京市加油站");
		POIObject hotel = new POIObject();
		hotel.getFields().put("nid", "B020");
		hotel.getFields().put("typecode", "2");
		POISearcher.topMap.put("北京市加油站", new ArrayList<POIObject>(Arrays.asList(hotel)));
		try {
			SearchResult result = POISearcher.search(new QueryPara("北京市", "中石化西便门加油站", 0, 200));
			assertEquals("[]", nids(result.getTops()).toString());
		} finally {
			POISearcher.topMap.put("北京市加油站", stations);
		}
	}

	@Test
	public void nationwideSearchReadsEveryCityIndex() {
		QueryPara para = new QueryPara("全国", "顺景温泉酒店", 0, 10);
		assertTrue(nids(POISearcher.query(para)).contains("B020"));
	}
}
