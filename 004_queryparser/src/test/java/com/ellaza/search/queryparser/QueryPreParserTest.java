/*
 * Checks how QueryPreParser turns a query for 北京市 into readings and Lucene queries. Keyword
 * queries fill all three slots and nearby queries only the center and context slots. A brand
 * synonym becomes a required alternative, second-search queries drop one word per clause, and
 * distances come out in metres.
 */
package com.ellaza.search.queryparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellaza.nlp.qas.query.MapbarSearchPattern.SearchType;
import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.QueryParserResult;

import org.apache.lucene.search.BooleanQuery;
import org.junit.Test;

public class QueryPreParserTest {
	/**
	 * JUnit 4 creates a new test instance for each test method, so each test gets its own parser.
	 */
	private final QueryPreParser parser = new QueryPreParser();

	private QueryParserResult parse(String query) {
		QueryPara para = new QueryPara("北京市", query, 0, 10);
		return parser.queryPreParse(para);
	}

	@Test
	public void keywordQueryFillsAllSlotsWithTypeClause() {
		QueryParserResult r = parse("西便门加油站");
		assertEquals(SearchType.KEYWORD, r.getType());
		assertEquals("西便门", r.getSq()[0].name);
		assertEquals("加油站", r.getSq()[0].type);
		// the lower reading: center 西便门, context 加油站
		assertEquals("西便门", r.getParserStrs()[1]);
		assertEquals("加油站", r.getSq()[2].type);
		String q = r.getQuery()[0].toString();
		// The center word is searched in name and address, and the type 加油站 becomes its dictionary
		// code 1.
		assertTrue(q, q.contains("+(name:西便门 address:西便门)"));
		assertTrue(q, q.contains("+(typecode:1)"));
	}

	@Test
	public void nearbyQueryHasCenterAndContextOnly() {
		QueryParserResult r = parse("西便门附近的加油站");
		assertEquals(SearchType.NEARBY, r.getType());
		// A nearby query leaves the keyword slot 0 null and fills only slots 1 and 2.
		assertNull(r.getQuery()[0]);
		assertEquals("西便门", r.getSq()[1].name);
		assertEquals("加油站", r.getSq()[2].type);
		assertEquals("+(typecode:1)", r.getQuery()[2].toString());
	}

	@Test
	public void synonymBecomesRequiredAlternativeAndLeavesTheName() {
		String q = parse("中石化西便门加油站").getQuery()[0].toString();
		// 中石化 matches either as the whole word or as 中国 and 石化 both present, each in name, address
		// or brand.
		assertTrue(q, q.contains("+((+(name:中石化 address:中石化 brand:中石化)) "
				+ "(+(name:中国 address:中国 brand:中国) +(name:石化 address:石化 brand:石化)))"));
		assertTrue(q, q.contains("+(name:西便门 address:西便门)"));
		assertTrue(q, !q.contains("name:中石化西便门"));
	}

	@Test
	public void secondQueryDropsOneWordPerClause() {
		BooleanQuery q = (BooleanQuery) parser.getSecondQuery(new String[] { "a", "b", "c", "d" });
		assertEquals(4, q.clauses().size());
		// With four words each clause requires three of them on the lable field, in lexicographic
		// order: clause 0 is {a, b, c}, clause 3 is {b, c, d}.
		assertEquals("+lable:a +lable:b +lable:c", q.clauses().get(0).getQuery().toString());
		assertEquals("+lable:b +lable:c +lable:d", q.clauses().get(3).getQuery().toString());
		assertEquals(3, ((BooleanQuery) q.clauses().get(3).getQuery()).clauses().size());
	}

	@Test
	public void secondQueryIsNullPast1024Combinations() {
		String[] words = new String[13];
		for (int i = 0; i < words.length; i++) {
			words[i] = "w" + i;
		}
		// C(13, 6) = 1716 combinations exceed 1024, so the result is null; C(13, 2) = 78 stays
		// under the limit.
		assertNull(parser.getSecondQuery(words, 6));
		assertNotNull(parser.getSecondQuery(words, 2));
	}

	@Test
	public void distanceIsInMetres() {
		// Points are "longitude,latitude" strings.
		double d = parser.getDistance("116.0,39.0", "117.0,39.0");
		// one degree of longitude at latitude 39 is about 86.5 km
		assertEquals(86500, d, 500);
		// One degree of latitude, about 111195 m, matches a sphere of radius 6371 km; at latitude
		// 39 a degree of longitude shrinks by cos 39°, to about 86.4 km.
		assertEquals(111195, parser.getDistance("116.0,39.0", "116.0,40.0"), 200);
	}
}
