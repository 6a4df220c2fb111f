package com.ellaza.nlp.qas;

import com.ellaza.nlp.qas.QASResult.SearchQuery;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.Priority;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.SearchType;
import com.ellaza.nlp.qas.query.MapbarSearchQuery.QueryKind;
import com.ellaza.segment.segment.MapbarSeg;
import com.ellaza.util.tuples.Triplet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's query analysis (QAS). It reads a query, on the words MapbarSeg gives,
 * as a keyword search or as a nearby search (a center and what is searched around it), using the
 * category words and synonyms of its two resources.
 */
public class MapbarQAS {
	private static final Set<String> CATEGORIES = new HashSet<String>();
	private static final Map<String, String[]> SYNONYMS = new HashMap<String, String[]>();

	static {
		for (String line : readLines("categories.txt")) {
			CATEGORIES.add(line);
		}
		for (String line : readLines("synonyms.txt")) {
			int idx = line.indexOf('=');
			if (idx > 0) {
				SYNONYMS.put(line.substring(0, idx), line.substring(idx + 1).split(","));
			}
		}
	}

	public static QASResult analysis(String query, String city) {
		List<Triplet<SearchType, Priority, SearchQuery[]>> readings = new ArrayList<Triplet<SearchType, Priority, SearchQuery[]>>();
		String seg = MapbarSeg.getInstance().Segment2(query == null ? "" : query.trim(), null);
		List<String> words = seg.isEmpty() ? new ArrayList<String>() : Arrays.asList(seg.split(" "));
		if (words.isEmpty()) {
			return new QASResult(readings, null);
		}
		int near = -1;
		for (int i = 0; i < words.size() && near < 0; i++) {
			if (words.get(i).contains("附近") || words.get(i).contains("周边")) {
				near = i;
			}
		}
		if (near >= 0) {
			List<String> after = words.subList(near + 1, words.size());
			if (!after.isEmpty() && "的".equals(after.get(0))) {
				after = after.subList(1, after.size());
			}
			List<String> before = near > 0 ? words.subList(0, near) : after;
			readings.add(reading(SearchType.NEARBY, Priority.HIGH,
					fill(QueryKind.NEARBY_CENTER, before), fill(QueryKind.NEARBY_CONTEXT, after)));
		} else {
			readings.add(reading(SearchType.KEYWORD, Priority.HIGH, fill(QueryKind.KEYWORD, words)));
			List<String> last = words.subList(words.size() - 1, words.size());
			if (CATEGORIES.contains(last.get(0))) {
				List<String> before = words.size() > 1 ? words.subList(0, words.size() - 1) : last;
				readings.add(reading(SearchType.NEARBY, Priority.LOW,
						fill(QueryKind.NEARBY_CENTER, before), fill(QueryKind.NEARBY_CONTEXT, last)));
			}
		}
		Map<String, String[]> synonyms = new HashMap<String, String[]>();
		for (String word : words) {
			if (SYNONYMS.containsKey(word)) {
				synonyms.put(word, SYNONYMS.get(word));
			}
		}
		return new QASResult(readings, synonyms.isEmpty() ? null : synonyms);
	}

	private static Triplet<SearchType, Priority, SearchQuery[]> reading(SearchType type,
			Priority priority, SearchQuery... parts) {
		return new Triplet<SearchType, Priority, SearchQuery[]>(type, priority, parts);
	}

	private static SearchQuery fill(QueryKind kind, List<String> words) {
		SearchQuery sq = new SearchQuery();
		sq.queryKind = kind;
		for (String w : words) {
			if (CATEGORIES.contains(w)) {
				sq.type = join(sq.type, w);
			} else if (w.endsWith("省")) {
				sq.province = join(sq.province, w);
			} else if (w.length() >= 2 && (w.endsWith("区") || w.endsWith("县"))) {
				sq.district = join(sq.district, w);
			} else if (w.endsWith("路") || w.endsWith("街")) {
				sq.street = join(sq.street, w);
			} else {
				sq.name = join(sq.name, w);
			}
		}
		return sq;
	}

	private static String join(String field, String word) {
		return field == null ? word : field + ":" + word;
	}

	private static List<String> readLines(String resource) {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				MapbarQAS.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					lines.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(resource, e);
		}
		return lines;
	}
}
