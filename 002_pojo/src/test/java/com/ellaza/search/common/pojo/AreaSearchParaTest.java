/*
 * Checks how AreaSearchPara decides whether a MapPoint lies in the rectangle spanned by two
 * corners, and when an area search applies at all. Every test uses one rectangle, from
 * 116.34296,39.94324 to 116.3526,39.93665.
 */
package com.ellaza.search.common.pojo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AreaSearchParaTest {
	private final AreaSearchPara area = new AreaSearchPara(new MapPoint(116.34296, 39.94324),
			new MapPoint(116.3526, 39.93665));

	@Test
	public void edgesCountAsInside() {
		// Points on the east edge (116.3526) and on the south edge (39.93665) count as inside.
		assertTrue(area.isInArea(new MapPoint(116.3526, 39.94)));
		assertTrue(area.isInArea(new MapPoint(116.35, 39.93665)));
		// Longitude 116.3527, just east of the edge, and latitude 39.9366, just south of it, fall
		// outside.
		assertFalse(area.isInArea(new MapPoint(116.3527, 39.94)));
		assertFalse(area.isInArea(new MapPoint(116.35, 39.9366)));
	}

	@Test
	public void comparesAtFourDecimals() {
		// 116.34295514 and the corner 116.34296 both round to 116.3430
		assertTrue(area.isInArea(new MapPoint(116.34295514, 39.94109493)));
		// 116.34294 rounds to 116.3429, below the corner's 116.3430, so the point falls outside.
		assertFalse(area.isInArea(new MapPoint(116.34294, 39.94109493)));
		// corners in either order
		assertTrue(new AreaSearchPara(new MapPoint(116.3526, 39.93665), new MapPoint(116.34296, 39.94324))
				.isInArea(new MapPoint(116.35, 39.94)));
	}

	@Test
	public void areaSearchNeedsBothCorners() {
		assertTrue(area.useAreaSearch());
		// A default-constructed MapPoint as the second corner turns area search off.
		assertFalse(new AreaSearchPara(new MapPoint(116.3, 39.9), new MapPoint()).useAreaSearch());
	}
}
