/*
 * Checks duplicate removal by nid: kill keeps one POI for each nid, the one with the higher rank,
 * and mutualKill drops from the first list each POI whose nid also appears in the second.
 */
package com.ellaza.search.search;

import static com.ellaza.search.search.CenterPointChooseTest.poi;
import static org.junit.Assert.assertEquals;

import com.ellaza.search.common.pojo.POIObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class KillDoubleTest {

	@Test
	public void killKeepsTheHigherRankOfOneNid() {
		POIObject low = poi("n1", 116, 39, 1, "3");
		POIObject high = poi("n1", 116, 39, 1, "7");
		POIObject other = poi("n2", 116, 39, 1, "1");
		List<POIObject> kept = KillDouble.kill(Arrays.asList(low, high, other));
		assertEquals(2, kept.size());
		// Only which POIs are kept is checked, not their order.
		assertEquals(true, kept.contains(high) && kept.contains(other));
		assertEquals(Arrays.asList(other), KillDouble.mutualKill(Arrays.asList(low, other), Arrays.asList(high)));
	}
}
