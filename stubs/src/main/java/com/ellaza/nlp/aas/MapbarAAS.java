package com.ellaza.nlp.aas;

import com.ellaza.segment.segment.MapbarSeg;

/**
 * Stand-in for the maker's address analysis (AAS). A query reads as an address when one of its
 * words ends in 路 or 街, or it holds a number followed by 号.
 */
public class MapbarAAS {

	public static AASResult analysis(String query, String city) {
		boolean address = query != null && query.matches(".*[0-9零〇一二两三四五六七八九十百千]+号.*");
		for (String w : MapbarSeg.getInstance().Segment2(query, null).split(" ")) {
			address |= w.endsWith("路") || w.endsWith("街");
		}
		return new AASResult(address);
	}
}
