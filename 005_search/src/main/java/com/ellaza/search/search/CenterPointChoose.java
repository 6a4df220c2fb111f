/*
 * Picks one best POI for a city and query from a search result in which special-word top hits are
 * placed before ordinary hits. ChooseBest sorts by point and returns the leader when the two
 * highest-point entries lie within the threshold distance of each other. Otherwise clustering
 * repeatedly merges the closest pair and counts the merges, and the entry with the largest count
 * wins. All distances come from the shared QueryPreParser instance, and the two get methods build
 * the query parameters and call POISearcher.
 */
package com.ellaza.search.search;

import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.SearchResult;
import com.ellaza.search.queryparser.QueryPreParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据top+city 数据结果 得到最优结果
 */
public class CenterPointChoose {
	// log
	public static Log LOG = LogFactory.getLog(CenterPointChoose.class);
	/**
	 * Shared by every static method here for building points and measuring distances.
	 */
	public static QueryPreParser parser = new QueryPreParser();

	/**
	 * Scans every i<j pair for the closest one and stops when that distance exceeds minx;
	 * otherwise it folds entry y into entry x and recurses, with x keeping its own coordinates.
	 * Each call removes one entry, so at most size-1 merges happen, and the caller's list is
	 * changed in place. Example: counts 0 and 2 at distance 50 with minx 100 give x a count of 3.
	 * Lists of zero or one entry come back unchanged, since the loop never runs and miniValue
	 * stays at Double.MAX_VALUE.
	 */
	public static List<POIObject> clustering(List<POIObject> objects, double minx) {
		int x = 0;
		int y = 0;
		double miniValue = Double.MAX_VALUE;
		for (int i = 0; i < objects.size() - 1; i++) {
			POIObject objectx = objects.get(i);
			for (int j = i + 1; j < objects.size(); j++) {
				POIObject objecty = objects.get(j);
				double dis = parser.getDistance(parser.getPoint(objectx.getLon(), objectx.getLat()), parser.getPoint(objecty.getLon(),
						objecty.getLat()));
				if (dis < miniValue) {
					miniValue = dis;
					x = i;
					y = j;
				}
			}
		}
		LOG.debug("miniValue = " + miniValue + "  minX = " + x + "  minY = " + y);
		if (minx < miniValue)
			return objects;
		else {
			// The +1 counts the removed entry itself, on top of whatever it had already absorbed.
			objects.get(x).setCount(objects.get(x).getCount() + objects.get(y).getCount() + 1);
			objects.remove(y);
		}
		return clustering(objects, minx);
	}

	/*
	 * 对给出的点进行筛选
	 */
	public static POIObject ChooseBest(List<POIObject> list, double minx) {
		if (list == null || list.isEmpty())
			return null;
		
		// Descending by point, so index 0 is the highest-point entry.
		Collections.sort(list, new Comparator<POIObject>() {
			@Override
			public int compare(POIObject o1, POIObject o2) {
				return o2.getPoint() - o1.getPoint();
			}
		});

		if (list.size() > 1) {
			POIObject tmp1 = list.get(0);
			POIObject tmp2 = list.get(1);
			LOG.debug(tmp1.getNid() + " : " + tmp1.getPoint() + "  " + tmp2.getNid() + " : " + tmp2.getPoint());
			// Agreement between the two best-scoring entries is enough here, and clustering is
			// skipped.
			if (parser.getDistance(parser.getPoint(tmp1.getLon(), tmp1.getLat()), parser.getPoint(tmp2.getLon(), tmp2.getLat())) < minx)
				return tmp1;
		}

		list = clustering(list, minx);
		// Collections.sort is stable, so among equal counts the entry that came earlier in the
		// point order wins.
		Collections.sort(list, new Comparator<POIObject>() {
			@Override
			public int compare(POIObject o1, POIObject o2) {
				return o2.getCount() - o1.getCount();
			}
		});
		return list.get(0);
	}

	public static POIObject get(String city, String query, double minx) {
		QueryPara para = new QueryPara(city, query, 0, 150);
		para.setUseSecondSearch(true);
		para.setRange(3);
		SearchResult result = POISearcher.search(para);
		List<POIObject> list = result.getPois();
		// Tops are prepended so that, among equal points, the stable sort keeps them ahead of
		// ordinary hits.
		list.addAll(0, result.getTops());

		return ChooseBest(list, minx);

	}

	public static POIObject get(String city, String query) {
		QueryPara para = new QueryPara(city, query, 0, 10);
		para.setUseSecondSearch(true);
		para.setRange(3);
		SearchResult result = POISearcher.search(para);
		List<POIObject> list = result.getPois();
		// Returns the first hit in the search's own order, with no clustering, or null when there
		// are no hits.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public static void main(String args[]) {
		String queryStr = "中兴通讯股份有限公司上海研发中心";
		String city = "上海市";
		POIObject object = get(city, queryStr, 100);
		if (object != null)
			System.out.println(object.getNid() + " " + object.getName() + " point: " + object.getPoint() + " count: " + object.getCount() + " "
					+ object.getLon() + "," + object.getLat());
		else
			System.out.println("no result");
	}
}
