/*
 * Checks USearchL's index readers against the sample index built before the class: which indexes
 * each scope opens, how nationwide names widen the scope, that a partly failed parallel open
 * leaves no file handles open, and that unknown cities give null. The sample holds 4 super
 * documents, 6 city and 3 spider documents for 北京市, and 2 city documents for 上海市.
 */
package com.ellaza.search.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellaza.index.SampleIndexBuilder;
import com.ellaza.search.common.pojo.C;

import java.io.File;
import java.nio.file.Files;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.junit.BeforeClass;
import org.junit.Test;

public class USearchLTest {

	@BeforeClass
	public static void index() throws Exception {
		// Builds the sample indexes under the configured paths once, before any test reads them.
		SampleIndexBuilder.build(SampleIndexBuilder.class.getResourceAsStream("sample_pois.txt"),
				C.INDEX_BASE, C.INDEX_PATH, C.DATA_PATH);
	}

	private static int docs(IndexSearcher searcher) {
		return searcher.getIndexReader().numDocs();
	}

	@Test
	public void readersOpenTheIndexesOfTheirScope() throws Exception {
		// sample: super 4, 北京市 city 6 and spider 3, 上海市 city 2
		IndexSearcher city = USearchL.readCityIndex("北京市", USearchL.PROVINCE_CITY_INDEX);
		assertEquals(6, docs(city));
		assertEquals(1, city.search(new TermQuery(new Term("name", "温泉")), 10).totalHits);
		// 9 is 北京市's city index (6) plus its spider index (3).
		assertEquals(9, docs(USearchL.readCitySpiderIndex("北京市", USearchL.PROVINCE_CITY_INDEX)));
		assertEquals(6, docs(USearchL.readProvinceIndex("北京市")));
		assertEquals(4, docs(USearchL.readSuperIndex()));
		// 11 equals 6 + 3 + 2, the city and spider documents of both cities, without the 4 super
		// documents.
		assertEquals(11, docs(USearchL.readAll()));
		// 13 is super 4 + city 6 + spider 3 for 北京市; for 上海市 it is super 4 + city 2, giving 6.
		assertEquals(13, docs(USearchL.readSuperAndCityIndex("北京市", USearchL.PROVINCE_CITY_INDEX)));
		assertEquals(6, docs(USearchL.readSuperAndCityIndex("上海市", USearchL.PROVINCE_CITY_INDEX)));
	}

	@Test
	public void nationwideNamesReadEverything() {
		for (String name : new String[] { "全国", "中国", "" }) {
			// 15 is every document of the sample (4 + 6 + 3 + 2); 全国, 中国 and the empty name all
			// read everything.
			assertEquals(15, docs(USearchL.readSuperAndCityIndex(name, USearchL.PROVINCE_CITY_INDEX)));
		}
	}

	@Test
	public void aFailedOpenClosesTheIndexesAlreadyOpened() throws Exception {
		// The first path is 北京市's city index and the second an empty temporary directory, so
		// opening the second fails after the first has opened.
		File[] files = { new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + "110000" + C.FILE_SEP + "110000"),
				Files.createTempDirectory("noindex").toFile() };
		// The first call comes before the count is taken, so anything opened once and kept for
		// later does not look like a leak.
		assertNull(USearchL.getParallelSearcher(files));
		// /proc/self/fd lists this process's open file descriptors; it exists only on Linux.
		int open = new File("/proc/self/fd").list().length;
		assertNull(USearchL.getParallelSearcher(files));
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void unknownCitiesGiveNull() {
		assertNull(USearchL.readCityIndex("火星市", USearchL.PROVINCE_CITY_INDEX));
		assertNull(USearchL.readSuperAndCityIndex("火星市", USearchL.CITY_INDEX));
		assertNull(USearchL.getMapbarCityCode("火星市"));
		assertEquals("010", USearchL.getMapbarCityCode("北京市"));
	}
}
