/*
 * Runs POI searches over Lucene indexes along a keyword path or a nearby path. The path comes from
 * the request's type, or from the type the shared QueryPreParser parses. Each path queries the
 * super index first, adding a cityCode term when a city is named. It fills the rest of its quota
 * from a city or all-country index, and retries with shorter segmented queries while nothing is
 * found. Hits become POIObjects holding their stored fields, go to KillDouble.mutualKill with the
 * tops from getTopData, and are cut to the start/end window. The nearby path writes its resolved
 * center back into the QueryPara, where getTopData's distance filter reads it.
 */
package com.ellaza.search.search;

import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.query.MapbarSearchPattern;
import com.ellaza.search.common.pojo.MapPoint;
import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.QueryParserResult;
import com.ellaza.search.common.pojo.SearchResult;
import com.ellaza.search.core.util.USearchL;
import com.ellaza.search.queryparser.QueryPreParser;
import com.ellaza.segment.segment.MapbarSeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

public class POISearcher {

	public static final Log LOG = LogFactory.getLog(POISearcher.class);

	/**
	 * A single parser instance serves every method here, and each search path calls queryPreParse
	 * on it again with the same QueryPara rather than reusing an earlier parse.
	 */
	private static QueryPreParser parser = new QueryPreParser();

	// 默认的单次查询最大数
	public static final int NORMAL_TOTAL = 500;

	// 默认的单次查询的最大数，主要用于周边搜索时的中心点搜索
	public static final int CENTER_TOTAL = 150;

	// 推搜搜索的词条数据
	public static final Map<String, List<POIObject>> topMap = new TopData()
			.loadTop();

	/**
	 * Maps a type string to a code string; getTopData keeps only the first character of that code
	 * for prefix matching.
	 */
	public static final Map<String, String> typeMap = new TopData()
			.loadTypeData();

	/**
	 * 根据查询请求中指定类型来走向对应的搜索模块进行搜索
	 * 
	 * @param para
	 *            查询请求参数
	 * @return 搜索的结果集
	 */
	public static SearchResult search(QueryPara para) {
		SearchResult result = new SearchResult();
		// This parse only decides the route; keywordSearch and nearbySearch each parse the same
		// request again.
		QueryParserResult quParserRes = parser.queryPreParse(para);
		// Slot 0 is what keywordSearch searches; nearbySearch searches slot 1 to find a center and
		// slot 2 around it.
		Query[] query = quParserRes.getQuery();
		MapbarSearchPattern.SearchType type = quParserRes.getType();
		// With no requested type, the parsed type picks the route without checking the query
		// slots; any other parsed type leaves result as the fresh, empty SearchResult.
		if (para.getType() == null) {
			if (MapbarSearchPattern.SearchType.KEYWORD == type) {
				result = keywordSearch(para);
			} else if (MapbarSearchPattern.SearchType.NEARBY == type) {
				result = nearbySearch(para);
			} else {
				LOG.debug("unkonwn search");
			}
		} else {
			// With a requested type, a route runs only when its inputs exist: slot 0 for keyword,
			// or slots 1 and 2 or a given center point for nearby; otherwise the empty result is
			// kept.
			if (MapbarSearchPattern.SearchType.KEYWORD == para.getType()) {
				if (query[0] != null) {
					result = keywordSearch(para);
				} else {
					LOG.debug("QAS没有解析出关键字结果");
				}
			} else if (MapbarSearchPattern.SearchType.NEARBY == para.getType()) {
				if ((query[1] != null && query[2] != null)
						|| para.getCenterPoint() != null) {
					result = nearbySearch(para);
				} else {
					LOG.debug("QAS没有解析出周边的结果");
				}
			}
		}
		// The request is attached on every route, including the empty ones, so callers also see
		// any center point nearbySearch wrote into it.
		result.setPara(para);
		return result;
	}

	/**
	 * 根据请求参数匹配搜索结果
	 * 
	 * @param para
	 *            请求的参数
	 * @return 搜索的结果
	 */
	public static List<POIObject> query(QueryPara para) {
		// Returns the pois the chosen route set; when no route ran, this is whatever a fresh
		// SearchResult holds.
		return search(para).getPois();
	}

	/**
	 * 根据切词的结果，搜索对应的推搜数据
	 * 
	 * @param result
	 *            切词结果
	 * @param type
	 *            请求的类型
	 * @param queryPara
	 *            请求参数
	 * @return 命中推搜数据的POI数据列表
	 */
	private static List<POIObject> getTopData(QueryParserResult result,
			String type, QueryPara queryPara) {
		List<POIObject> tops = new ArrayList<POIObject>();
		QASResult.SearchQuery[] sqs = result.getSq();
		String cityName = queryPara.getCity();
		QASResult.SearchQuery sq = null;
		// Keyword requests read parse slot 0; any other type, here nearby, reads slot 2, the part
		// searched around the center.
		if ("keyword".equals(type)) {
			sq = sqs[0];
		} else {
			sq = sqs[2];
		}
		// Keys are the city name followed by the slot's name, type or tags with colons removed.
		// For example, city 北京市 and type 加油站 give the key 北京市加油站, which must match a topMap key
		// exactly.
		List<String> queryKey = new ArrayList<String>();
		if (sq.name != null) {
			queryKey.add(cityName + sq.name.replaceAll(":", ""));
		}
		if (sq.type != null) {
			queryKey.add(cityName + sq.type.replaceAll(":", ""));
		}
		if (sq.tags != null) {
			queryKey.add(cityName + sq.tags.replaceAll(":", ""));
		}
		for (String query : queryKey) {
			// A POI listed under more than one matching key is added once per key, so tops can
			// hold the same POI twice.
			if (topMap.get(query) != null) {
				tops.addAll(topMap.get(query));
			}
		}
		LOG.debug("topdata is: " + Arrays.toString(tops.toArray()));

		// tmp_list collects survivors and killed counts removals. At the end the filtered list
		// replaces tops only when killed is above zero, so a filter that removes nothing, or is
		// skipped, returns the unfiltered tops.
		List<POIObject> tmp_list = new ArrayList<POIObject>();
		int killed = 0;
		if ("nearby".equals(type)) {
			LOG.debug("nearby过滤数据");

			// 推搜nearby结果进行距离过滤
			if (queryPara.getCenterPoint() != null) {
				LOG.debug("以距离进行过滤");
				for (POIObject poi : tops) {
					double dis = parser.getDistance(
							parser.getPoint(queryPara.getCenterPoint()
									.getLon(), queryPara.getCenterPoint()
									.getLat()),
							parser.getPoint(poi.getLon(), poi.getLat()));
					// The limit is range×1000 capped at 3000: range 2 gives 2000 and range 5 gives
					// 3000. Each kept POI also gets the computed distance set on it.
					if (dis < Math.min(3000, queryPara.getRange() * 1000)) {
						poi.setDistance(dis);
						tmp_list.add(poi);
						LOG.debug(poi.getNid() + "  " + dis);
					} else {
						killed++;
						LOG.debug(poi.getNid() + " " + poi.getName()
								+ " is killed ,dis = " + dis);
					}
				}
			}
			if (queryPara.getAsPara() != null) {
				LOG.debug("以区域进行过滤");
				// The area check runs over the distance survivors in tmp_list, not over tops, so
				// it only narrows what the distance check kept.
				List<POIObject> area_list = new ArrayList<POIObject>();
				for (POIObject poi : tmp_list) {
					if (queryPara.getAsPara().isInArea(
							new MapPoint(poi.getLon(), poi.getLat()))) {
						area_list.add(poi);
					} else {
						killed++;
						LOG.debug(poi.getNid() + " " + poi.getName()
								+ " is killed ,not in area");
					}
				}
				tmp_list = area_list;
			}
		} else {
			// 推搜结果进行typecode过滤以及行政区域过滤
			if (sq.type != null) {
				LOG.debug("keyword进行type过滤");
				// The type code is one character, and a POI code matches when it starts with it.
				// For example, "1" matches POI codes "1,23" and "12".
				String typeCode = typeMap.get(sq.type) != null ? typeMap.get(
						sq.type).substring(0, 1) : null;
				boolean typeflag = false;
				// Without a typeMap entry for the type, no POI is checked, tmp_list stays empty
				// and killed stays 0.
				if (typeCode != null && tops != null) {
					for (POIObject poi : tops) {
						if (poi.getTypeCode() != null) {
							typeflag = false;
							String[] tmp = poi.getTypeCode().split(",");
							for (String t : tmp) {
								if (t.startsWith(typeCode)) {
									typeflag = true;
									break;
								}
							}
							// A POI whose codes don't match is left out of tmp_list and counted in
							// killed, as is a POI with no type code.
							if (typeflag) {
								tmp_list.add(poi);
							} else {
								killed++;
							}
						} else {
							LOG.debug(poi.getNid() + "  " + poi.getName() + "  "
									+ poi.getTypeName() + "  "
									+ poi.getTypeCode() + " is killed");
							killed++;
						}
					}
				}
			}
			// son_list exists only when the type filter kept something. Then tops is narrowed to
			// those POIs and district matches go to son_list; otherwise district matches go
			// straight into tmp_list.
			List<POIObject> son_list = null;
			if (tmp_list.size() > 0) {
				tops = tmp_list;
				son_list = new ArrayList<POIObject>();
			}
			if (sq.district != null) {
				LOG.debug("keyword进行区县过滤");
				for (POIObject poi : tops) {
					if (sq.district.equals(poi.getDistrict())) {
						if (son_list == null) {
							tmp_list.add(poi);
						} else {
							son_list.add(poi);
						}
					} else {
						LOG.debug(poi.getNid() + "  " + poi.getName() + "  "
								+ poi.getDistrict() + " is killed");
						killed++;
					}
				}
				// A district check that matches none of the type-filtered POIs leaves tmp_list as
				// the type-filtered list. Example: 5 tops with 3 passing the type filter and none
				// in the district return those 3; if 1 is in the district, only that one is
				// returned.
				if (son_list != null && !son_list.isEmpty()) {
					tmp_list = son_list;
				}
			}
		}
		// If the type filter kept nothing and no POI is in the district, killed is positive and an
		// empty list is returned.
		tops = killed > 0 ? tmp_list : tops;
		LOG.debug("killed: " + killed + "  " + tops.size() + "  "
				+ tmp_list.size());
		return tops;
	}

	/**
	 * 关键字搜索总入口，按照superIndex->关键字Index的搜索顺序进行搜索
	 * 
	 * @param queryPara
	 *            请求参数
	 * @return 关键字搜索的结果数据集
	 */
	private static SearchResult keywordSearch(QueryPara queryPara) {
		SearchResult result = new SearchResult();
		List<POIObject> list = new ArrayList<POIObject>();
		QueryParserResult quParserRes = parser.queryPreParse(queryPara);
		Query[] query = quParserRes.getQuery();
		TopDocs docs = null;
		int total = 0;
		int tmp_total = 0;
		LOG.debug("keyword search");
		// The super index is searched first, so its hits come before the second index's hits in
		// the final list.
		IndexSearcher superIndexSearch = USearchL.readSuperIndex();
		IndexSearcher indexSearch = null;
		String mapbarCityCode = null;
		// 全国 or an empty city searches the all-country index with no city filter. Any other city
		// searches that city's index and adds a cityCode term to every super-index query.
		if ("全国".equals(queryPara.getCity())
				|| "".equals(queryPara.getCity())) {
			indexSearch = USearchL.readAll();
		} else {
			mapbarCityCode = USearchL.getMapbarCityCode(queryPara.getCity());
			indexSearch = USearchL.readCitySpiderIndex(queryPara.getCity(), USearchL.PROVINCE_CITY_INDEX);
		}
		try {
			TopDocs superDocs = null;
			BooleanQuery bquery = new BooleanQuery();
			bquery.add(query[0], BooleanClause.Occur.MUST);
			if (mapbarCityCode != null) {
				bquery.add(new TermQuery(new Term("cityCode", mapbarCityCode)),
						BooleanClause.Occur.MUST);
			}
			LOG.debug("cityquery: " + bquery);
			superDocs = superIndexSearch.search(bquery, NORMAL_TOTAL);
			int superTotal = superDocs.totalHits;
			LOG.debug("super total hits: " + superTotal);
			total += superTotal;

			// The second index only fills the rest of the 500 quota: 120 super hits leave 380. At
			// 500 or more super hits, the second index is not searched and docs stays null.
			if (superTotal < NORMAL_TOTAL) {
				docs = indexSearch.search(query[0], NORMAL_TOTAL - superTotal);
				tmp_total = docs.totalHits;
				LOG.debug("other total hits " + tmp_total);
				total += tmp_total;
			}
			// The raw query string is segmented into space-separated words; their count is the
			// first size passed to getSecondQuery in both retry loops.
			MapbarSeg s = new MapbarSeg();
			String cutqueryStr = s.Segment2(queryPara.getStrQuery(), null);
			String cutqueryStr1[] = cutqueryStr.split(" ");
			int scsize = cutqueryStr1.length;

			// The super retry runs only while total is still 0, the request allows second search,
			// and sizes remain. It asks getSecondQuery for size n, then n−1 down to 1, stops on a
			// null query, and keeps the cityCode filter.
			while (total == 0 && queryPara.isUseSecondSearch() && scsize >= 1) {
				LOG.debug("开启super二次搜索");
				Query tmpSearchQuery = parser.getSecondQuery(cutqueryStr1,
						scsize);

				if (tmpSearchQuery == null) {
					LOG.debug("secondQuery 为空，停止super二次搜索");
					break;
				}
				LOG.debug("super二次搜索的语句为： " + tmpSearchQuery);
				bquery = new BooleanQuery();
				bquery.add(tmpSearchQuery, BooleanClause.Occur.MUST);
				if (mapbarCityCode != null) {
					bquery.add(
							new TermQuery(new Term("cityCode", mapbarCityCode)),
							BooleanClause.Occur.MUST);
				}
				superDocs = superIndexSearch.search(bquery, NORMAL_TOTAL);
				superTotal = superDocs.totalHits;
				total += superTotal;
				LOG.debug("super二次搜索的总数为： " + superTotal);
				scsize--;
			}

			// The normal retry restarts from the full word count. It runs while the second index
			// has found nothing and super hits are under 500, even if the super retry found some:
			// 30 super hits and 0 other hits retry with a limit of 470.
			scsize = cutqueryStr1.length;
			while (superTotal < NORMAL_TOTAL && tmp_total == 0
					&& queryPara.isUseSecondSearch() && scsize >= 1) {
				LOG.debug("开启normal二次搜索");
				Query tmpSearchQuery = parser.getSecondQuery(cutqueryStr1,
						scsize);
				if (tmpSearchQuery == null) {
					LOG.debug("secondQuery 为空，停止normal二次搜索");
					break;
				}
				LOG.debug("normal二次搜索的语句为： " + tmpSearchQuery);
				docs = indexSearch.search(tmpSearchQuery, NORMAL_TOTAL
						- superTotal);
				tmp_total = docs.totalHits;
				total += tmp_total;
				LOG.debug("normal二次搜索的总数为： " + tmp_total);
				scsize--;
			}

			// superDocs holds the docs of the last super search that ran, first or retry, and docs
			// holds those of the last second-index search.
			if (superDocs != null) {
				ScoreDoc[] sds = superDocs.scoreDocs;
				for (int i = 0; i < sds.length; i++) {
					Document doc = superIndexSearch.doc(sds[i].doc);
					POIObject poi = new POIObject();
					poi.setDocId(sds[i].doc);
					poi.setScore(sds[i].score);
					Map<String, String> map = poi.getFields();
					Iterator<IndexableField> indexableFields = doc.iterator();
					while (indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						// A field name stored more than once is joined into one comma-separated
						// value: values a and b under one name become "a,b".
						if (map.containsKey(field.name())) {
							map.put(field.name(), map.get(field.name()) + ","
									+ field.stringValue());
						} else {
							map.put(field.name(), field.stringValue());
						}
					}
					list.add(poi);
				}
			}

			if (docs != null) {
				ScoreDoc[] sds = docs.scoreDocs;
				for (int i = 0; i < sds.length; i++) {
					Document doc = indexSearch.doc(sds[i].doc);
					POIObject poi = new POIObject();
					poi.setDocId(sds[i].doc);
					poi.setScore(sds[i].score);
					Map<String, String> map = poi.getFields();
					Iterator<IndexableField> indexableFields = doc.iterator();
					while (indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						if (map.containsKey(field.name())) {
							map.put(field.name(), map.get(field.name()) + ","
									+ field.stringValue());
						} else {
							map.put(field.name(), field.stringValue());
						}
					}
					list.add(poi);
				}
			}

			// 执行推搜的搜索，对列表进行过滤处理
			List<POIObject> tops = getTopData(quParserRes, "keyword",
					queryPara);
			// The tops go on the result as getTopData returned them; the pois list is whatever
			// mutualKill returns for the hits and those tops.
			result.setTops(tops);
			list = KillDouble.mutualKill(list, tops);

			LOG.debug("total hit: " + total);
			// total counts hits, not fetched docs, so the end is also capped by list.size(), and the
			// start by the end. For example, start 0, end 200, total 800 and 480 docs give
			// subList(0, 200); start 500 gives subList(200, 200).
			int max = Math.min(Math.min(queryPara.getEnd(), total), list.size());
			int first = Math.max(0, Math.min(max, queryPara.getStart()));
			LOG.debug("start: " + first + " end: " + max);
			list = list.subList(first, max);
			// totalCount sums the hit counts of every search that ran, retries included, not the
			// size of the returned page.
			result.setTotalCount(total);
			result.setPois(list);
			result.setParserResult(quParserRes);

		} catch (IOException e) {
			// An IOException is only logged; the result is returned with just the fields set
			// before the failure.
			LOG.error(e);
		}

		return result;
	}

	/**
	 * 周边搜索的总入口，处理中心点搜索以及根据中心点出周边结果 重新设置了排序方式为相关性+距离的倒排序
	 * 
	 * @param queryPara
	 *            搜索的查询参数
	 * @return 周边搜索的结果数据集
	 */
	private static SearchResult nearbySearch(QueryPara queryPara) {
		SearchResult result = new SearchResult();
		Query quKeyword = null;
		List<POIObject> list = new ArrayList<POIObject>();
		QueryParserResult quParserRes = parser.queryPreParse(queryPara);
		Query[] query = quParserRes.getQuery();
		IndexSearcher superIndexSearch = USearchL.readSuperIndex();
		IndexSearcher indexSearch = null;
		TopDocs docs = null;
		TopDocs superDocs = null;
		int total = 0;
		int tmp_total = 0;
		LOG.debug("keyword search");
		String mapbarCityCode = null;
		if ("全国".equals(queryPara.getCity())
				|| "".equals(queryPara.getCity())) {
			indexSearch = USearchL.readAll();
		} else {
			mapbarCityCode = USearchL.getMapbarCityCode(queryPara.getCity());
			indexSearch = USearchL.readCitySpiderIndex(queryPara.getCity(), USearchL.PROVINCE_CITY_INDEX);
		}
		try {
			BooleanQuery bquery = new BooleanQuery();
			// 执行中心点数据的搜索
			POIObject cp = null;
			// Without a given center, the slot-1 query finds candidate centers: up to 150 from the
			// super index, with the rest of 150 from the second index.
			if (queryPara.getCenterPoint() == null) {
				LOG.debug("未提供中心点，需要执行中心点搜索");
				bquery.add(query[1], BooleanClause.Occur.MUST);
				if (mapbarCityCode != null) {
					bquery.add(
							new TermQuery(new Term("cityCode", mapbarCityCode)),
							BooleanClause.Occur.MUST);
				}
				LOG.debug("cityquery: " + bquery);
				superDocs = superIndexSearch.search(bquery, CENTER_TOTAL);
				int superTotal = superDocs.totalHits;
				LOG.debug("super total hit : " + superTotal);
				total += superTotal;
				// 20 super hits here leave 130 for the second index; 150 or more skip it.
				if (superTotal < CENTER_TOTAL) {
					docs = indexSearch.search(query[1], CENTER_TOTAL
							- superTotal);
					tmp_total = docs.totalHits;
					LOG.debug("other total hit: " + tmp_total);
					total += tmp_total;
				}
				LOG.debug("total: " + total);
				// Center retries segment the parsed center string, parse string 1, not the raw
				// query string.
				MapbarSeg s = new MapbarSeg();
				String cutqueryStr = s.Segment2(quParserRes.getParserStrs()[1],
						null);
				String cutqueryStr1[] = cutqueryStr.split(" ");
				int scsize = cutqueryStr1.length;

				while (total == 0 && queryPara.isUseSecondSearch()
						&& scsize >= 1) {
					LOG.debug("开启superTotal二次搜索");
					Query tmpSearchQuery = parser.getSecondQuery(cutqueryStr1,
							scsize);
					if (tmpSearchQuery == null) {
						LOG.debug("secondQuery 为空，停止superTotal二次搜索");
						break;
					}
					LOG.debug("superTotal二次搜索的语句为： " + tmpSearchQuery);
					bquery = new BooleanQuery();
					bquery.add(tmpSearchQuery, BooleanClause.Occur.MUST);
					if (mapbarCityCode != null) {
						bquery.add(
								new TermQuery(new Term("cityCode", mapbarCityCode)),
								BooleanClause.Occur.MUST);
					}
					LOG.debug("cityquery: " + bquery);
					superDocs = superIndexSearch.search(bquery, CENTER_TOTAL);
					superTotal = superDocs.totalHits;
					LOG.debug("super second total hit: " + superTotal);
					total += superTotal;
					LOG.debug("superTotal二次搜索的总数为： " + superTotal);
					scsize--;
				}

				scsize = cutqueryStr1.length;
				// The normal center retry runs whenever the second index found nothing and super
				// hits are under 150, with a limit of 150 minus the super hits.
				while (superTotal < CENTER_TOTAL && tmp_total == 0
						&& queryPara.isUseSecondSearch() && scsize >= 1) {
					LOG.debug("开启normal二次搜索");
					Query tmpSearchQuery = parser.getSecondQuery(cutqueryStr1,
							scsize);
					if (tmpSearchQuery == null) {
						LOG.debug("secondQuery 为空，停止normal二次搜索");
						break;
					}

					LOG.debug("normal二次搜索的语句为： " + tmpSearchQuery);
					docs = indexSearch.search(tmpSearchQuery, CENTER_TOTAL
							- superTotal);
					tmp_total = docs.totalHits;
					LOG.debug("normal second total hit: " + tmp_total);
					total += tmp_total;
					LOG.debug("normal二次搜索的总数为： " + tmp_total);

					scsize--;
				}
				// Finding no center candidate ends the search with an empty result that has no
				// tops and no pois.
				if (total <= 0) {
					LOG.error("未搜索到中心点");
					return result;
				}
				List<POIObject> cp_list = new ArrayList<POIObject>();
				// Center candidates get no score or distance; only their stored fields are copied.
				if (superTotal > 0) {
					ScoreDoc[] sds = superDocs.scoreDocs;
					for (int i = 0; i < sds.length; i++) {
						Document doc = superIndexSearch.doc(sds[i].doc);
						POIObject poi = new POIObject();
						poi.setDocId(sds[i].doc);
						Map<String, String> map = poi.getFields();
						Iterator<IndexableField> indexableFields = doc.iterator();
						while (indexableFields.hasNext()) {
							IndexableField field = indexableFields.next();
							if (map.containsKey(field.name())) {
								map.put(field.name(), map.get(field.name()) + ","
										+ field.stringValue());
							} else {
								map.put(field.name(), field.stringValue());
							}
						}
						cp_list.add(poi);
					}
				}
				// A positive tmp_total means docs was searched, since tmp_total is only set from
				// docs.
				if (tmp_total > 0) {
					ScoreDoc[] sds = docs.scoreDocs;
					for (int i = 0; i < sds.length; i++) {
						Document doc = indexSearch.doc(sds[i].doc);
						POIObject poi = new POIObject();
						poi.setDocId(sds[i].doc);
						Map<String, String> map = poi.getFields();
						Iterator<IndexableField> indexableFields = doc.iterator();
						while (indexableFields.hasNext()) {
							IndexableField field = indexableFields.next();
							if (map.containsKey(field.name())) {
								map.put(field.name(), map.get(field.name()) + ","
										+ field.stringValue());
							} else {
								map.put(field.name(), field.stringValue());
							}
						}
						cp_list.add(poi);
					}
				}

				// ChooseBest picks one POI from all super and second-index candidates, and its lon
				// and lat become the center.
				cp = CenterPointChoose.ChooseBest(cp_list, 100);
				// Writing the center into queryPara is what lets getTopData filter tops by
				// distance, and search later attaches this same request to the result.
				queryPara.setCenterPoint(new MapPoint(cp.getLon(), cp.getLat()));
				LOG.debug("搜索出的中心点： " + cp.getNid() + " " + cp.getName() + " "
						+ cp.getLon() + "," + cp.getLat() + " point: "
						+ cp.getPoint() + "  " + cp.getCount());
				// The geo query is slot 2 restricted around the found center within the range;
				// with a given center, slot 1 is used instead.
				quKeyword = QueryPreParser.getNearbyQuery(query[2],
						cp.getLon(), cp.getLat(), queryPara.getRange());
			} else {
				LOG.debug("已经提供中心点，不需要执行中心点搜索");
				cp = new POIObject();
				// The given point goes under longitude and latitude, which the lon/lat reads below
				// take the center from.
				cp.getFields().put("geoField",
						queryPara.getCenterPoint().getLonLat());
				cp.getFields().put("longitude", String.valueOf(queryPara.getCenterPoint().getLon()));
				cp.getFields().put("latitude", String.valueOf(queryPara.getCenterPoint().getLat()));
				quKeyword = QueryPreParser.getNearbyQuery(query[1], cp.getLon(),
						cp.getLat(), queryPara.getRange());
			}
			// 重新以中心点搜索最近的点
			LOG.debug("nearby context query: " + quKeyword);
			// Counters are reset so total and tmp_total from here on count only hits of the search
			// around the center.
			total = 0;
			tmp_total = 0;
			// The super index gets the geo query unsorted; the second index gets the rest of the
			// 500 quota, sorted by getNearbySort from the same center.
			superDocs = superIndexSearch.search(quKeyword, NORMAL_TOTAL);
			int superTotal = superDocs.totalHits;
			LOG.debug("super total hit: " + superTotal);
			total += superTotal;
			// total equals superTotal here, since both were just reset.
			if (total < NORMAL_TOTAL) {
				// 以相关性+距离逆向排序的方式进行搜索
				Sort sort = QueryPreParser.getNearbySort(cp.getLon(),
						cp.getLat(), indexSearch);
				docs = indexSearch.search(quKeyword, NORMAL_TOTAL - superTotal,
						sort);

				tmp_total = docs.totalHits;
				LOG.debug("other total hit: " + tmp_total);
				total += tmp_total;
			}

			LOG.debug("total hit: " + total);

			// Retries segment parse string 2 and search it with only the cityCode filter, without
			// the center; the range check below is then what drops far hits.
			MapbarSeg s = new MapbarSeg();
			String cutqueryStr = s.Segment2(quParserRes.getParserStrs()[2],
					null);
			String cutqueryStr1[] = cutqueryStr.split(" ");
			int scsize = cutqueryStr1.length;

			while (total == 0 && queryPara.isUseSecondSearch() && scsize >= 1) {
				LOG.debug("开启superTotal二次搜索");
				Query tmpSearchQuery = parser.getSecondQuery(cutqueryStr1,
						scsize);

				if (tmpSearchQuery == null) {
					LOG.debug("secondQuery 为空，停止superTotal二次搜索");
					break;
				}
				LOG.debug("superTotal二次搜索的语句为： " + tmpSearchQuery);
				bquery = new BooleanQuery();
				bquery.add(tmpSearchQuery, BooleanClause.Occur.MUST);
				if (mapbarCityCode != null) {
					bquery.add(
							new TermQuery(new Term("cityCode", mapbarCityCode)),
							BooleanClause.Occur.MUST);
				}
				LOG.debug("cityquery: " + bquery);
				// The super retry here asks for up to 150 hits, while the normal retry below asks
				// for 500 minus the super hits.
				superDocs = superIndexSearch.search(bquery, CENTER_TOTAL);
				superTotal = superDocs.totalHits;
				total += superTotal;
				LOG.debug("superTotal二次搜索的总数为： " + superTotal);
				scsize--;
			}

			scsize = cutqueryStr1.length;
			while (superTotal < NORMAL_TOTAL && tmp_total == 0
					&& queryPara.isUseSecondSearch() && scsize >= 1) {
				LOG.debug("开启normal二次搜索");
				Query tmpSearchQuery = parser.getSecondQuery(cutqueryStr1,
						scsize);
				if (tmpSearchQuery == null) {
					LOG.debug("secondQuery 为空，停止normal二次搜索");
					break;
				}
				LOG.debug("normal二次搜索的语句为： " + tmpSearchQuery);
				docs = indexSearch.search(tmpSearchQuery, NORMAL_TOTAL
						- superTotal);
				tmp_total = docs.totalHits;
				total += tmp_total;
				LOG.debug("normal二次搜索的总数为： " + tmp_total);
				scsize--;
			}

			// superTotal and superDocs both come from the last super search that ran, the geo
			// search or the latest retry.
			if (superTotal > 0) {
				ScoreDoc[] sds = superDocs.scoreDocs;
				for (int i = 0; i < sds.length; i++) {
					Document doc = superIndexSearch.doc(sds[i].doc);
					POIObject poi = new POIObject();
					poi.setDocId(sds[i].doc);

					Map<String, String> map = poi.getFields();
					Iterator<IndexableField> indexableFields = doc.iterator();
					while (indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						if (map.containsKey(field.name())) {
							map.put(field.name(), map.get(field.name()) + ","
									+ field.stringValue());
						} else {
							map.put(field.name(), field.stringValue());
						}
					}
					// Distance is computed only when the document has a geoField, measured from
					// the center's lon and lat to that field's point.
					if (map.containsKey("geoField")) {
						poi
								.setDistance(parser
										.getDistance(parser.getPoint(
												cp.getLon(), cp.getLat()), parser
												.getPoint(map.get("geoField"))));
					}

					// Hits at or beyond range×1000 are dropped and each one lowers total by one:
					// with range 3, a hit at 3200 is dropped and one at 2999 kept.
					if (poi.getDistance() < queryPara.getRange() * 1000) {
						list.add(poi);
					} else {
						total--;
					}
				}
			}

			if (tmp_total > 0) {
				ScoreDoc[] sds = docs.scoreDocs;
				for (int i = 0; i < sds.length; i++) {
					Document doc = indexSearch.doc(sds[i].doc);
					POIObject poi = new POIObject();
					poi.setDocId(sds[i].doc);
					Map<String, String> map = poi.getFields();
					Iterator<IndexableField> indexableFields = doc.iterator();
					while (indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						if (map.containsKey(field.name())) {
							map.put(field.name(), map.get(field.name()) + ","
									+ field.stringValue());
						} else {
							map.put(field.name(), field.stringValue());
						}
					}
					if (map.containsKey("geoField")) {
						poi
								.setDistance(parser
										.getDistance(parser.getPoint(
												cp.getLon(), cp.getLat()), parser
												.getPoint(map.get("geoField"))));
					}
					// The same range check applies to second-index hits, again lowering total for
					// each dropped hit.
					if (poi.getDistance() < queryPara.getRange() * 1000) {
						list.add(poi);
					} else {
						total--;
					}
				}
			}

			// 执行推搜的搜索，对列表进行过滤处理
			List<POIObject> tops = getTopData(quParserRes, "nearby", queryPara);
			// Nearby tops are filtered by distance from the center set above, with a limit of
			// range×1000 capped at 3000.
			result.setTops(tops);
			list = KillDouble.mutualKill(list, tops);
			// 分页操作
			int max = Math.min(Math.min(queryPara.getEnd(), total), list.size());
			int first = Math.max(0, Math.min(max, queryPara.getStart()));
			LOG.debug("start: " + first + " end: " + max);
			list = list.subList(first, max);

			result.setTotalCount(total);
			result.setPois(list);
			result.setParserResult(quParserRes);
		} catch (IOException e) {
			LOG.error(e);
		}

		return result;

	}

	/**
	 * keyword与nearby组合的搜索，执行keyword、nearby的计算结果可以返回一个集合
	 * 
	 * @param queryPara
	 *            查询请求参数
	 * @return 周边搜索的结果数据集
	 */
	public static SearchResult keywordNearSearch(QueryPara queryPara) {
		// useShould is turned off before queryPreParse so this parse uses that setting; the change
		// stays on the caller's QueryPara.
		queryPara.setUseShould(false);
		SearchResult result = new SearchResult();
		List<POIObject> list = new ArrayList<POIObject>();
		QueryParserResult quParserRes = parser.queryPreParse(queryPara);
		Query[] query = quParserRes.getQuery();
		// The combined search needs all three parse slots, or a given center point; otherwise an
		// empty result is returned.
		if ((query[0] != null && query[1] != null && query[2] != null)
				|| queryPara.getCenterPoint() != null) {
			LOG.debug("keyword and nearby search");
			try {
				IndexSearcher indexSearch = null;
				if ("全国".equals(queryPara.getCity())
						|| "".equals(queryPara.getCity())) {
					indexSearch = USearchL.readAll();
				} else {
					// This path reads readCityIndex and uses no super index and no cityCode term.
					indexSearch = USearchL.readCityIndex(queryPara.getCity(), USearchL.PROVINCE_CITY_INDEX);
				}
				Query qq = null;
				BooleanQuery bquery = new BooleanQuery();
				double lon = 0;
				double lat = 0;
				String lonlat = null;
				// The keyword query and the geo query are both SHOULD clauses, so a hit needs to
				// match only one of them.
				bquery.add(query[0], BooleanClause.Occur.SHOULD);
				if (queryPara.getCenterPoint() == null) {
					LOG.debug("未提供中心点，需要执行中心点搜索");
					// Only 10 center candidates are fetched, and the first hit becomes the center
					// without ChooseBest.
					TopDocs docs = indexSearch.search(query[1], 10);
					int total = docs.totalHits;
					LOG.debug("total: " + total);
					// nearby词条的切词
					MapbarSeg s = new MapbarSeg();
					String cutqueryStr = s.Segment2(quParserRes
							.getParserStrs()[1], null);
					String cutqueryStr1[] = cutqueryStr.split(" ");
					int scsize = cutqueryStr1.length;
					// Each retry replaces total instead of adding to it, so the loop stops at the
					// first size that finds hits.
					while (total == 0 && queryPara.isUseSecondSearch()
							&& scsize >= 1) {
						LOG.debug("开启二次搜索");
						Query tmpSearchQuery = parser.getSecondQuery(
								cutqueryStr1, scsize);
						if (tmpSearchQuery == null) {
							LOG.debug("secondQuery 为空，停止二次搜索");
							break;
						}
						LOG.debug("二次搜索的语句为： " + tmpSearchQuery);
						docs = indexSearch.search(tmpSearchQuery, 10);
						total = docs.totalHits;
						LOG.debug("二次搜索的总数为： " + total);
						scsize--;
					}
					// Zero hits after all retries returns the empty result; otherwise only the
					// first scored hit is read.
					if (total <= 0) {
						LOG.error("未搜索到中心点");
						return result;
					}
					ScoreDoc[] sds = docs.scoreDocs;
					Document doc = indexSearch.doc(sds[0].doc);
					// The first hit's geoField is read as "lon,lat": "1.5,2.5" gives lon 1.5 and
					// lat 2.5.
					lonlat = doc.getField("geoField").stringValue();
					String[] dll = lonlat.split(",");
					LOG.debug("搜索出的中心点信息 id："
							+ doc.getField("nid").stringValue()
							+ " 名称： "
							+ doc.getField("name").stringValue() + " 经纬度："
							+ lonlat);
					lon = Double.parseDouble(dll[0]);
					lat = Double.parseDouble(dll[1]);
					qq = QueryPreParser.getNearbyQuery(query[2], lon, lat,
							queryPara.getRange());
				} else {
					LOG.debug("已经提供中心点，不需要执行中心点搜索");
					// The given center's getPoint strings are parsed as element 0 for lon and
					// element 1 for lat.
					String[] dll = queryPara.getCenterPoint().getPoint();
					lonlat = queryPara.getCenterPoint().getLonLat();
					LOG.debug("用户提供的经纬度为： " + lonlat);
					lon = Double.parseDouble(dll[0]);
					lat = Double.parseDouble(dll[1]);
					// With a given center, the geo query is built from slot 0, so the keyword
					// query also serves as the base of the geo clause.
					qq = QueryPreParser.getNearbyQuery(query[0], lon, lat,
							queryPara.getRange());
				}

				LOG.debug("nearby query ：" + qq);
				bquery.add(qq, BooleanClause.Occur.SHOULD);
				LOG.debug("拼好的语句为： " + bquery);
				Sort sort = QueryPreParser
						.getNearbySort(lon, lat, indexSearch);

				// Up to 500 hits come back in getNearbySort order from the center.
				TopFieldDocs docs = indexSearch.search(bquery, NORMAL_TOTAL, sort);
				ScoreDoc[] sds = docs.scoreDocs;
				// totalCount here is the raw hit count: no range check drops hits and no tops are
				// looked up on this path.
				int total = docs.totalHits;
				for (int i = 0; i < sds.length; i++) {
					Document doc = indexSearch.doc(sds[i].doc);
					POIObject poi = new POIObject();
					poi.setDocId(sds[i].doc);
					poi.setScore(sds[i].score);
					Map<String, String> map = poi.getFields();
					Iterator<IndexableField> indexableFields = doc.iterator();
					while (indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						if (map.containsKey(field.name())) {
							map.put(field.name(), map.get(field.name()) + ","
									+ field.stringValue());
						} else {
							map.put(field.name(), field.stringValue());
						}
					}
					// Distance is measured from the lonlat string to each hit's geoField, only for
					// hits that have one.
					if (map.containsKey("geoField")) {
						poi.setDistance(parser.getDistance(parser
								.getPoint(lonlat), parser.getPoint(map
								.get("geoField"))));
					}
					list.add(poi);
				}

				int max = Math.min(Math.min(queryPara.getEnd(), total), list.size());
				int first = Math.max(0, Math.min(max, queryPara.getStart()));
				list = list.subList(first, max);
				result.setTotalCount(total);
				result.setPois(list);
				result.setParserResult(quParserRes);
				return result;
			} catch (IOException e) {
				// An IOException is logged and the empty result, without pois, is returned.
				LOG.error(e);
				return result;
			}
		} else {
			LOG.debug("只有一个解析结果，不能执行操作");
			return result;
		}
	}

	/**
	 * Runs one routed search for a fixed query and city with second search on and range 3, then
	 * prints the tops and the page of POIs.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < 1; i++) {
			String quString = "中石化西便门加油站";
			String cityName = "北京市";
			QueryPara para = new QueryPara(cityName, quString, 0, 200);
			para.setUseSecondSearch(true);
			para.setRange(3);
			SearchResult result = search(para);

			// Tops are printed with their district, the field getTopData's keyword district check
			// compares.
			List<POIObject> tops = result.getTops();
			if (tops != null) {
				for (POIObject poi : tops) {
					System.out.println(poi.getNid() + "  "
							+ poi.get("cityname") + "  "
							+ poi.getName() + "  " + poi.getAddress() + "  "
							+ poi.getDistance() + " rank：" + poi.getRank()
							+ " point: " + poi.getPoint() + " district: "
							+ poi.getDistrict());
				}
			}
			System.out.println("*******************************************");

			List<POIObject> list = result.getPois();
			if (list != null) {
				for (POIObject poi : list) {
					System.out.println(poi.getNid() + "  "
							+ poi.get("cityname") + "  "
							+ poi.getName() + "  " + poi.getAddress() + "  "
							+ poi.getDistance() + " rank：" + poi.getRank()
							+ " point: " + poi.getPoint());
				}
			}
		}

	}
}
