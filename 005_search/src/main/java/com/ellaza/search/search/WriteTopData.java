/*
 * Builds a cache that maps a city-prefixed key to an ordered list of POI objects and saves it with
 * Java serialization. loadTopData submits one TopDataThread per ".txt" file in the top directory
 * to a cached thread pool. Each task reads lines of the form "k1;k2=nid1,nid2", looks the nids up
 * through TopData.searchTop and KillDouble.killTop, and maps every key to the resulting list. The
 * merged results are written to top.data, and readFromFile loads such a file back. searchTop runs
 * a boosted OR query on nids against one city's index.
 */
package com.ellaza.search.search;

import com.ellaza.search.common.pojo.C;
import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.core.util.USearchL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

public class WriteTopData {

	public static final Log LOG = LogFactory.getLog(WriteTopData.class);
	public static ExecutorService service = Executors.newCachedThreadPool();
	
	/**
	 * Each task handles one city file and returns its own map, so tasks share no mutable state and
	 * loadTopData merges their results afterwards.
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
			return this.topPath;
		}
		
		void setTopPath(String topPath) {
			this.topPath = topPath;
		}
		
		String getCityName() {
			return this.cityName;
		}
		
		void setCityName(String cityName) {
			this.cityName = cityName;
		}

		@Override
		public Map<String, List<POIObject>> call() throws Exception {
			Map<String, List<POIObject>> topMap = new HashMap<String, List<POIObject>>();
			
			// topPath from loadTopData already ends with a separator, and the file is decoded as
			// GBK.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(topPath + C.FILE_SEP + cityName + ".txt"), "gbk"));
			String	line;
			try {
				while ((line = br.readLine()) != null) {
					// Because the index must be greater than 0, lines without '=' or with an empty
					// key are skipped. For example, "a;b=1,2" in file bj.txt maps both "bja" and
					// "bjb" to one list built from nids 1 and 2.
					if (line.indexOf("=") > 0) {
						String	strkey = line.substring(0, line.indexOf("="));
						String[] keys = strkey.split(";");
						String	value = line.substring(line.indexOf("=") + 1);
						List<POIObject> list = TopData.searchTop(value.split(","), cityName);
						list = KillDouble.killTop(list);
						// All keys of a line share one list instance, and a later line with the
						// same key replaces the earlier entry.
						for (String key : keys)
							topMap.put(cityName + key, list);
					}
				}
			} finally {
				br.close();
			}
			
			return topMap;
		}
		
	}
	
	public Map<String, List<POIObject>> loadTopData() {
		
		Map<String, List<POIObject>> topMap = new HashMap<String, List<POIObject>>();
		
		ExecutorService	service = Executors.newCachedThreadPool();
		
		String topPath = C.DATA_PATH + C.FILE_SEP + C.TOP_PATH + C.FILE_SEP;
		File topFile = new File(topPath);
		String[] tops = topFile.list();
		String cityName = null;
		int idx;
		
		List<Future<Map<String, List<POIObject>>>> futureList = new ArrayList<Future<Map<String, List<POIObject>>>>();
		for (int i = 0; i < tops.length; i++) {
			if (tops[i].endsWith(".txt")) {
				idx = tops[i].indexOf(".txt");
				cityName = tops[i].substring(0, idx);
				LOG.debug("加载 " + cityName + " 数据");
				
				try {
					// If submission fails, the error is logged and that city is left out.
					futureList.add(service.submit(new TopDataThread(topPath, cityName)));
				} catch (Exception e) {
					LOG.error(e);
				}
			}
		}
		
		try {
			for (Future<Map<String, List<POIObject>>> fs : futureList) {
				// get blocks until each task is done. A failed task raises ExecutionException,
				// which skips the remaining merges and the file write, so the returned map may be
				// partial.
				topMap.putAll(fs.get());
			}
			
			// cityName here holds only the last file name seen in the loop.
			LOG.debug(cityName + " 数据加载完成");
			// The cache sits in the scanned directory, but its name does not end in ".txt", so
			// later runs do not treat it as a city.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(topPath + "top.data"));
			try {
				oos.writeObject(topMap);
			} finally {
				oos.close();
			}
			
			LOG.debug("数据写完");

			
		} catch (InterruptedException e) {
			LOG.error(e);
		} catch (ExecutionException e) {
			LOG.error(e);
		} catch (FileNotFoundException e) {
			LOG.error(e);
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			// shutdown lets submitted tasks finish but accepts no new ones.
			service.shutdown();
		}
		
		return topMap;
	}
	
	
	public static List<POIObject> searchTop(String[] nids, String city) {
		List<POIObject> list = new ArrayList<POIObject>();
		
		Query query = getTopQuery(nids);
		
		LOG.debug("拼接的语句为： " + query);
		
		IndexSearcher searcher = USearchL.readSuperAndCityIndex(city, USearchL.PROVINCE_CITY_INDEX);
		try {
			// Only the 500 best hits are read, so nids beyond that count can be missing from the
			// result.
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
					while(indexableFields.hasNext()) {
						IndexableField field = indexableFields.next();
						// Repeated field names are joined into one value, for example "x,y".
						if (fields.containsKey(field.name())) {
							fields.put(field.name(), fields.get(field.name()) + "," + field.stringValue());
						} else {
							fields.put(field.name(), field.stringValue());
						}
					}
					// Hits are keyed by nid, so a nid matched by several documents keeps the last
					// one.
					tops.put(poiObject.getNid(), poiObject);
				}
				
			}
			
			// The output follows the order of the given nids rather than score order, and nids
			// with no hit are dropped.
			for (int i = 0; i < nids.length; i++) {
				if (tops.get(nids[i]) != null)
					list.add(tops.get(nids[i]));
			}
		} catch (IOException e) {
			LOG.error(e);
		}
		
		return list;
	}
	
	
	private static Query getTopQuery(String[] nids) {
		BooleanQuery query = new BooleanQuery();
		
		// earlier nids get a higher boost
		for (int i = 0; i < nids.length; i++) {
			String nid = nids[i];
			Query qq = new TermQuery(new Term("nid", nid));
			// With three nids the boosts are 3, 2 and 1. Because the clauses are SHOULD, a
			// document matching any single nid is a hit.
			qq.setBoost(nids.length - i);
			query.add(qq, BooleanClause.Occur.SHOULD);
		}
		
		return query;
	}
	
	
	
	public static void writeToFile() {
		WriteTopData wtd = new WriteTopData();
		wtd.loadTopData();
	}
	
	/**
	 * Returns null if opening, reading or class resolution fails. The generic cast is not checked
	 * element by element.
	 */
	public static Map<String, List<POIObject>> readFromFile(String filename) {
		Map<String, List<POIObject>> map;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(filename));
			map = (Map<String, List<POIObject>>) ois.readObject();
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
		
		return null;
	}
	
	
	/**
	 * Running main rebuilds top.data from the current city files.
	 */
	public static void main(String[] args) {
		writeToFile();
	}

}
