package com.ellaza.index;

import com.ellaza.segment.segment.MapbarSeg;
import com.spatial4j.core.context.SpatialContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.spatial.SpatialStrategy;
import org.apache.lucene.spatial.prefix.RecursivePrefixTreeStrategy;
import org.apache.lucene.spatial.prefix.tree.GeohashPrefixTree;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Stand-in for the maker's index builder, which made the POI indexes and is not in this
 * repository. It writes Lucene 4 indexes from a small UTF-8 sample file (sample_pois.txt beside
 * this class) in the layout the search code reads: IndexBase/superindex,
 * IndexBase/indexName/province code/city code and IndexBase/spidered/province code/city code.
 * Sample lines are tab-separated: target (super, city or spider), nid, name, address, province,
 * cityname, district, typecode, typename, rank, pointweight, brand, longitude, latitude.
 */
public class SampleIndexBuilder {
	private static final String[] COLUMNS = { "target", "nid", "name", "address", "province",
			"cityname", "district", "typecode", "typename", "rank", "pointweight", "brand",
			"longitude", "latitude" };
	private static final SpatialContext CTX = SpatialContext.GEO;
	private static final SpatialStrategy STRATEGY = new RecursivePrefixTreeStrategy(
			new GeohashPrefixTree(CTX, 11), "geoField");

	/**
	 * Builds the indexes from the bundled sample file, with IndexBase, indexName and dataPath of
	 * the indexConfig bundle.
	 */
	public static void main(String[] args) throws IOException {
		ResourceBundle rb = ResourceBundle.getBundle("indexConfig");
		build(SampleIndexBuilder.class.getResourceAsStream("sample_pois.txt"),
				rb.getString("IndexBase"), rb.getString("indexName"), rb.getString("dataPath"));
	}

	public static void build(InputStream sample, String indexBase, String indexName, String dataPath)
			throws IOException {
		// name -> {province, national code, city code}, as USearchL reads the same file
		Map<String, String[]> cities = new HashMap<String, String[]>();
		for (String line : readLines(new FileInputStream(dataPath + File.separator + "citycode"
				+ File.separator + "province_city_code.city"))) {
			String[] tmp = line.split(",");
			if (tmp.length == 4) {
				cities.put(tmp[1], new String[] { tmp[0], tmp[2], tmp[3] });
			}
		}
		Map<String, List<Document>> indexes = new LinkedHashMap<String, List<Document>>();
		for (String line : readLines(sample)) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] v = line.split("\t");
			Map<String, String> poi = new HashMap<String, String>();
			for (int i = 0; i < COLUMNS.length; i++) {
				poi.put(COLUMNS[i], i < v.length ? v[i].trim() : "");
			}
			String[] city = cities.get(poi.get("cityname"));
			String provinceCode = cities.get(city[0])[1];
			String dir;
			if ("super".equals(poi.get("target"))) {
				dir = indexBase + File.separator + "superindex";
			} else {
				dir = indexBase + File.separator
						+ ("spider".equals(poi.get("target")) ? "spidered" : indexName)
						+ File.separator + provinceCode + File.separator + city[1];
			}
			if (!indexes.containsKey(dir)) {
				indexes.put(dir, new ArrayList<Document>());
			}
			indexes.get(dir).add(toDocument(poi, city[2]));
		}
		for (Map.Entry<String, List<Document>> e : indexes.entrySet()) {
			IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_4_10_4,
					new WhitespaceAnalyzer(Version.LUCENE_4_10_4));
			config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			IndexWriter writer = new IndexWriter(FSDirectory.open(new File(e.getKey())), config);
			for (Document doc : e.getValue()) {
				writer.addDocument(doc);
			}
			writer.close();
			System.out.println(e.getKey() + ": " + e.getValue().size() + " POIs");
		}
	}

	private static Document toDocument(Map<String, String> poi, String cityCode) {
		Document doc = new Document();
		for (String key : new String[] { "nid", "province", "cityname", "district", "typecode" }) {
			doc.add(new StringField(key, poi.get(key), Field.Store.YES));
		}
		for (String key : new String[] { "typename", "rank", "pointweight", "longitude", "latitude" }) {
			doc.add(new StoredField(key, poi.get(key)));
		}
		doc.add(new StringField("cityCode", cityCode, Field.Store.YES));
		// name, address and brand keep their own text stored, and are searched by their words
		MapbarSeg seg = MapbarSeg.getInstance();
		for (String key : new String[] { "name", "address", "brand" }) {
			doc.add(new StoredField(key, poi.get(key)));
			doc.add(new TextField(key, seg.Segment2(poi.get(key), null), Field.Store.NO));
		}
		doc.add(new TextField("lable", seg.Segment2(poi.get("name"), null) + " "
				+ seg.Segment2(poi.get("address"), null), Field.Store.NO));
		double lon = Double.parseDouble(poi.get("longitude"));
		double lat = Double.parseDouble(poi.get("latitude"));
		for (IndexableField f : STRATEGY.createIndexableFields(CTX.makePoint(lon, lat))) {
			doc.add(f);
		}
		doc.add(new StoredField("geoField", lon + "," + lat));
		return doc;
	}

	private static List<String> readLines(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = br.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				lines.add(line);
			}
		}
		br.close();
		return lines;
	}
}
