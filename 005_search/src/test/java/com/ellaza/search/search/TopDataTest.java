/*
 * Checks the top data that WriteTopData writes: loadTop maps a city plus a key to an ordered POI
 * list, and alias keys share one list. It also checks that loadTypeData maps type names to codes,
 * that searchTop resolves nids in the order given, and that reading the file back leaves no file
 * handle open.
 */
package com.ellaza.search.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.ellaza.search.common.pojo.C;
import com.ellaza.search.common.pojo.POIObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class TopDataTest {

	@BeforeClass
	public static void data() throws Exception {
		SampleData.ensure();
	}

	@Test
	public void writtenTopDataIsReadBackPerCityAndKey() {
		Map<String, List<POIObject>> top = new TopData().loadTop();
		// nid order of the line, over the city, super and spider indexes
		assertEquals("[B030, B031, B032, B033]", KeywordSearchTest.nids(top.get("北京市旅游景点")).toString());
		// assertSame: both keys refer to one list object, not to equal copies.
		assertSame(top.get("北京市旅游景点"), top.get("北京市景点"));
		assertEquals("[B002, B003]", KeywordSearchTest.nids(top.get("北京市加油站")).toString());
		assertEquals("1", new TopData().loadTypeData().get("加油站"));
		// WriteTopData reads the same file back, and closes it
		String file = C.DATA_PATH + C.FILE_SEP + C.TOP_PATH + C.FILE_SEP + "top.data";
		// The first read comes before the count is taken, so anything loaded once does not look
		// like a leak.
		WriteTopData.readFromFile(file);
		// /proc/self/fd lists this process's open file descriptors; it exists only on Linux.
		int open = new File("/proc/self/fd").list().length;
		assertEquals(top.keySet(), WriteTopData.readFromFile(file).keySet());
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void searchTopKeepsTheGivenOrderAndDropsUnknownNids() {
		// The unknown nid "nope" is dropped, and the repeated B033 stays until killTop removes the
		// second occurrence and keeps the first.
		List<POIObject> list = TopData.searchTop(new String[] { "B033", "nope", "B001", "B033" }, "北京市");
		assertEquals("[B033, B001, B033]", KeywordSearchTest.nids(list).toString());
		assertEquals("[B033, B001]", KeywordSearchTest.nids(KillDouble.killTop(list)).toString());
	}
}
