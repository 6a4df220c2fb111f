package com.ellaza.segment.segment;

import com.huaban.analysis.jieba.JiebaSegmenter;

/**
 * Stand-in for the maker's Chinese word segmenter, handing the work on to jieba-analysis.
 */
public class MapbarSeg {
	private static final JiebaSegmenter SEGMENTER = new JiebaSegmenter();
	private static final MapbarSeg INSTANCE = new MapbarSeg();

	public MapbarSeg() {
	}

	public static MapbarSeg getInstance() {
		return INSTANCE;
	}

	/**
	 * The words of text joined by single spaces, blank tokens dropped; "" for null or empty text.
	 * The second argument is not used.
	 */
	public String Segment2(String text, String unused) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String word : SEGMENTER.sentenceProcess(text)) {
			if (word.trim().isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(word.trim());
		}
		return sb.toString();
	}
}
