package com.ellaza.search.search;

import com.ellaza.index.SampleIndexBuilder;
import com.ellaza.search.common.pojo.C;

/**
 * Builds the sample index and writes the top data once per test run, before POISearcher loads it.
 */
public class SampleData {
	private static boolean ready = false;

	public static synchronized void ensure() throws Exception {
		if (!ready) {
			SampleIndexBuilder.build(SampleIndexBuilder.class.getResourceAsStream("sample_pois.txt"),
					C.INDEX_BASE, C.INDEX_PATH, C.DATA_PATH);
			WriteTopData.writeToFile();
			ready = true;
		}
	}
}
