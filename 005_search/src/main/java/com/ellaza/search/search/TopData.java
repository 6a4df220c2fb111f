/*
 * Loads special-word data: lists of POIs keyed by city name plus keyword. loadTopData starts one
 * TopDataThread per city .txt file in the top directory. Each task parses lines of keys and nids,
 * resolves the nids through searchTop against that city's index and removes repeated nids with
 * KillDouble.killTop, and the task results are merged into one map. loadTop reads a map of the
 * same shape from a serialized top.data file instead, and loadTypeData reads a separate type
 * dictionary.
 */
package com.ellaza.search.search;

import com.ellaza.search.common.pojo.C;
import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.core.util.USearchL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

/**
 * 数据加载：特殊词数据
 */
public class TopData {
	// log
	public static final Log LOG = LogFactory.getLog(TopData.class);

	/**
	 * A Callable, so loadTopData can parse several city files at once and collect each resulting
	 * map through a Future.
	 */
	class TopDataThread implements Callable<Map<String, List<POIObject>>> {
		private String topPath;
		private String cityName;

		TopDataThread() {
		}

		TopDataThread(String topPath, String cityName) {
			this.topPath = topPath;
			this.cityName = cityName;
		}

		String getTopPath() {
			return topPath;
		}

		void setTopPath(String topPath) {
			this.topPath = topPath;
		}

		String getCityName() {
			return cityName;
		}

		void setCityName(String cityName) {
			this.cityName = cityName;
		}

		@Override
		public Map<String, List<POIObject>> call() throws Exception {
			Map<String, List<POIObject>> topMap = new HashMap<String, List<POIObject>>();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(topPath + C.FILE_SEP + cityName + ".txt"),
					"gbk"));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					// A line holds keys separated by semicolons, then '=', then comma-separated
					// nids. For example, a;b=n1,n2 maps both city+a and city+b to the POIs for n1
					// and n2. Lines without '=' or starting with it are skipped.
					if (line.indexOf("=") > 0) {
						String strkey = line.substring(0, line.indexOf("="));
						String[] keys = strkey.split(";");
						String value = line.substring(line.indexOf("=") + 1);
						List<POIObject> list = searchTop(value.split(","), cityName);
						list = KillDouble.killTop(list);
						for (String key : keys) {
							// All keys of one line share the same list instance, so a change made
							// through one key shows under the others.
							topMap.put(cityName + key, list);
						}
					}
				}
			} finally {
				br.close();
			}
			return topMap;
		}
	}

	public Map<String, String> loadTypeData() {
		Map<String, String> map = new HashMap<String, String>();
		String typePath = C.DATA_PATH + C.FILE_SEP + C.Subject_dic + C.FILE_SEP
				+ "subject_type";
		File typeFile = new File(typePath);
		// A missing file yields an empty map; read errors are logged and whatever was read before
		// them is returned.
		if (typeFile.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(
						typeFile), "gbk"));
				String line;
				while ((line = br.readLine()) != null) {
					String[] tmp = line.split("=");
					// Only lines that split into exactly two parts are kept, and the map goes from
					// the right side to the left side.
					if (tmp.length == 2)
						map.put(tmp[1], tmp[0]);
				}
			} catch (UnsupportedEncodingException e) {
				LOG.error(e);
			} catch (FileNotFoundException e) {
				LOG.error(e);
			} catch (IOException e) {
				LOG.error(e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						LOG.error(e);
					}
				}
			}
		}
		return map;
	}

	public Map<String, List<POIObject>> loadTop() {
		ObjectInputStream ois = null;
		try {
			String filename = C.DATA_PATH + C.FILE_SEP + C.TOP_PATH + C.FILE_SEP
					+ "top.data";
			ois = new ObjectInputStream(new FileInputStream(
					filename));
			// Unchecked cast: the file must hold a serialized Map from String to lists of
			// POIObject.
			Map<String, List<POIObject>> map = (Map<String, List<POIObject>>) ois
					.readObject();
			LOG.info("top data 加载完成");
			return map;
		} catch (IOException e) {
			LOG.error(e);
		} catch (ClassNotFoundException e) {
			LOG.error(e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					LOG.error(e);
				}
			}
		}
		// Reached only after an error was logged, so callers get null rather than an empty map.
		return null;
	}

	public Map<String, List<POIObject>> loadTopData() {
		Map<String, List<POIObject>> topMap = new HashMap<String, List<POIObject>>();
		// A cached pool may run every city file on its own thread at once.
		ExecutorService service = Executors.newCachedThreadPool();
		String topPath = C.DATA_PATH + C.FILE_SEP + C.TOP_PATH + C.FILE_SEP;
		File topFile = new File(topPath);
		String[] tops = topFile.list();
		String cityName = null;
		List<Future<Map<String, List<POIObject>>>> futureList = new ArrayList<Future<Map<String, List<POIObject>>>>();
		for (int i = 0; i < tops.length; i++) {
			if (tops[i].endsWith(".txt")) {
				int idx = tops[i].indexOf(".txt");
				cityName = tops[i].substring(0, idx);
				LOG.debug("加载 " + cityName + " 数据");
				try {
					futureList.add(service.submit(new TopDataThread(topPath,
							cityName)));
				} catch (Exception e) {
					LOG.error(e);
				}
			}
		}

		try {
			// Future.get blocks until each task ends. An exception from any task leaves the loop,
			// so maps from tasks after it are not merged, and the partial map is still returned.
			for (Future<Map<String, List<POIObject>>> fs : futureList) {
				topMap.putAll(fs.get());
			}
			LOG.debug(cityName + " 数据加载完成");
		} catch (InterruptedException e) {
			LOG.error(e);
		} catch (ExecutionException e) {
			LOG.error(e);
		} finally {
			// Runs on success and on failure; shutdown stops new submissions while letting running
			// tasks finish.
			service.shutdown();
		}
		return topMap;
	}

	/**
	 * 获取 nid 在搜索结果中对应的POIObject
	 */
	public static List<POIObject> searchTop(String[] nids, String city) {
		List<POIObject> list = new ArrayList<POIObject>();
		// One boosted OR query fetches all the nids at once, and at most 500 hits are read.
		Query query = getTopQuery(nids);
		LOG.debug("拼接的语句为： " + query);
		IndexSearcher searcher = USearchL.readSuperAndCityIndex(city, USearchL.PROVINCE_CITY_INDEX);
		try {
			TopDocs docs = searcher.search(query, 500);
			Map<String, POIObject> tops = new HashMap<String, POIObject>();
			if (docs != null) {
				ScoreDoc[] sds = docs.scoreDocs;
				LOG.debug("**************** top total hit: " + docs.totalHits);
				for (int i = 0; i < sds.length; i++) {
					Document doc = searcher.doc(sds[i].doc);
					POIObject poiObject = new POIObject();
					poiObject.setDocId(sds[i].doc);
					poiObject.setScore(sds[i].score);
					Map<String, String> fields = poiObject.getFields();
					Iterator<IndexableField> indexableFields = doc.iterator();
					while (indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						// A field name stored more than once is joined with commas into a single
						// value.
						if (fields.containsKey(field.name())) {
							fields.put(field.name(), fields.get(field.name()) + ","
									+ field.stringValue());
						} else {
							fields.put(field.name(), field.stringValue());
						}
					}
					// Hits are keyed by nid, so a later hit with the same nid replaces an earlier
					// one.
					tops.put(poiObject.getNid(), poiObject);
				}
			}
			// Output follows the order of the nids argument, not score order. Nids with no hit are
			// skipped, and a repeated nid appears once per repetition, which killTop later
			// removes.
			for (int i = 0; i < nids.length; i++) {
				if (tops.get(nids[i]) != null)
					list.add(tops.get(nids[i]));
			}
		} catch (IOException e) {
			// On a search error the list built so far is returned, possibly empty.
			LOG.error(e);
		}
		return list;
	}

	private static Query getTopQuery(String[] nids) {
		BooleanQuery query = new BooleanQuery();
		for (int i = 0; i < nids.length; i++) {
			String nid = nids[i];
			Query qq = new TermQuery(new Term("nid", nid));
			// Boost falls with position: with three nids the boosts are 3, 2 and 1, so earlier
			// nids score higher.
			qq.setBoost(nids.length - i);
			// SHOULD clauses let a document match when it has any one of the nids.
			query.add(qq, BooleanClause.Occur.SHOULD);
		}
		return query;
	}

	public static void test() {
		long start = System.currentTimeMillis();
		// Times the full parallel load, then prints one key's list; keys are a city name followed
		// by a keyword.
		Map<String, List<POIObject>> map = new TopData().loadTopData();
		long end = System.currentTimeMillis();
		System.out.println(end - start);

		List<POIObject> list = map.get("北京市旅游景点");
		if (list != null) {
			System.out.println(list.size());
			for (POIObject poiObject : list) {
			    System.out.println(poiObject.getNid()+"  "+poiObject.getName()+"  "+poiObject.getAddress()+"  "+poiObject.get("district")+"  "+poiObject.getScore());
			}
		} else
			System.out.println("list is null");
	}

	public static void main(String args[]) throws Exception {
		test();
	}

}
