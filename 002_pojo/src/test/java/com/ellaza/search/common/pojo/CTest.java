package com.ellaza.search.common.pojo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CTest {

	@Test
	public void loadsTheShippedBundle() {
		assertEquals("index", C.INDEX_BASE);
		assertEquals("poi", C.INDEX_PATH);
		assertEquals("data", C.DATA_PATH);
		assertEquals("data/pinpoint/performance.txt", C.getPinpointPerformanceTestDataFilePath());
		// no sortTypes/boosts pair in the bundle: the built-in 17 pairs stay
		assertEquals(17, C.types.length);
		assertEquals(C.types.length, C.boosts.length);
		assertEquals(40, C.boosts[0]);
		// keys with defaults keep them
		assertEquals(200, C.Search_total_POI);
	}
}
