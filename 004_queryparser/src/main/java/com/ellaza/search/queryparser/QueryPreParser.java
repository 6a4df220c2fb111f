/*
 * Turns a raw query string and city into Lucene queries and provides spatial helpers for
 * geographic search. queryPreParse runs two analyses on the same input: one yields typed search
 * queries and synonyms, and the other decides whether geocoding is needed. Each search query then
 * becomes a BooleanQuery through getKeywordQuery, placed in one of three slots by its kind and
 * optionally intersected with a rectangle by getAreaQuery. The static spatial context, geohash
 * prefix-tree strategy and distance calculator are built in the static block and shared by the
 * nearby, area, sort and distance helpers.
 */
package com.ellaza.search.queryparser;

import com.ellaza.nlp.aas.AASResult;
import com.ellaza.nlp.aas.MapbarAAS;
import com.ellaza.nlp.qas.MapbarQAS;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResult.SearchQuery;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.Priority;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.SearchType;
import com.ellaza.nlp.qas.query.MapbarSearchQuery.QueryKind;
import com.ellaza.search.common.pojo.AreaSearchPara;
import com.ellaza.search.common.pojo.MapPoint;
import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.QueryParserResult;
import com.ellaza.search.core.util.Combination;
import com.ellaza.search.core.util.WordToNumber;
import com.ellaza.segment.segment.MapbarSeg;
import com.ellaza.util.StringUtil;
import com.ellaza.util.tuples.Triplet;
import com.spatial4j.core.context.SpatialContext;
import com.spatial4j.core.distance.DistanceCalculator;
import com.spatial4j.core.distance.DistanceUtils;
import com.spatial4j.core.shape.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.spatial.SpatialStrategy;
import org.apache.lucene.spatial.prefix.RecursivePrefixTreeStrategy;
import org.apache.lucene.spatial.prefix.tree.GeohashPrefixTree;
import org.apache.lucene.spatial.query.SpatialArgs;
import org.apache.lucene.spatial.query.SpatialOperation;

public class QueryPreParser implements IQueryPreParser {
  public static final Log LOG = LogFactory.getLog(QueryPreParser.class);
  /**
   * Maximum depth of the geohash prefix tree; deeper levels give finer cells and more indexed
   * terms.
   */
  private static int SPATIAL_TIERS_MAXLEVELS = 11;
  /**
   * Spatial field the strategy queries; it has to match the field the documents were indexed with,
   * or the spatial clauses match nothing.
   */
  private static final String SPATIAL_FIELD_NAME = "geoField";
  /**
   * These three finals are assigned in the static block near the end of the class, which runs
   * before any static method can use them.
   */
  public static final SpatialContext CTX;
  public static final SpatialStrategy STRATEGY;
  public static final DistanceCalculator distanceCalculator;

  @Override
  public QueryParserResult queryPreParse(QueryPara queryPara) {
    QueryParserResult queryParseResult = new QueryParserResult();
    queryParseResult.setOriginalStrQuery(queryPara.getStrQuery());
    // The query analysis supplies the search triplets and synonyms, while the separate address
    // analysis below only supplies the geocoding flag.
    QASResult qas = MapbarQAS.analysis(queryPara.getStrQuery(),
        queryPara.getCity());
    LOG.debug(qas.toStringResult());
    AASResult result = MapbarAAS.analysis(queryPara.getStrQuery(),
        queryPara.getCity());
    boolean isCallGeocoding = result.isCallGeocoding();
    LOG.debug("iscallgeocoding: " + isCallGeocoding);
    queryParseResult.setQueryResult(qas);
    queryParseResult.setCallGeocoding(isCallGeocoding);
    boolean useShould = queryPara.isUseShould();
    List<Triplet<SearchType, Priority, SearchQuery[]>> analysisList = qas
        .generateMapbarSearchQuery();
    Map<String, String[]> sameKeyword = qas.generateSynonymsForSearcher();
    // Area search applies only when area parameters are present and ask for it.
    boolean isAreaSearch = (queryPara.getAsPara() == null) ? false : queryPara
        .getAsPara().useAreaSearch();
    LOG.debug("是否拼接矩形搜的语句 " + isAreaSearch);
    // With a null or empty analysis list, setQuery is never called, so the result carries only the
    // original string, analysis and geocoding flag.
    if (analysisList != null && analysisList.size() > 0) {
      // Slot 0 holds the keyword query, slot 1 the nearby center and slot 2 the nearby context;
      // the arrays are shared by every triplet, so a later query of the same kind overwrites an
      // earlier one.
      Query[] queryResult = new Query[3];
      String[] qasParserStrs = new String[3];
      SearchQuery[] sqs = new SearchQuery[3];
      for (int i = 0; i < analysisList.size(); i++) {
        Triplet<SearchType, Priority, SearchQuery[]> r = analysisList.get(i);
        SearchType type = r.one;
        LOG.debug("搜索类型： " + type.toString());
        // Only the first triplet's search type is recorded.
        if (i == 0) {
          queryParseResult.setType(type);
        }
        SearchQuery[] querys = r.three;
        for (SearchQuery sq : querys) {
          QueryKind queryKind = sq.queryKind;
          switch (queryKind) {
            case KEYWORD:
              // Colons separating segments are stripped for the display string, e.g. "a:b" becomes
              // "ab"; a null name becomes an empty string.
              qasParserStrs[0] = (sq.name == null) ? "" : sq.name.replaceAll(
                  ":", "");
              queryResult[0] = getKeywordQuery(isCallGeocoding, sq,
                  sameKeyword, useShould);
              // The rectangle is added to the keyword and nearby-context queries but not to the
              // nearby-center query.
              if (isAreaSearch) {
                queryResult[0] = getAreaQuery(queryResult[0], queryPara.getAsPara());
              }
              sqs[0] = sq;
              break;
            case NEARBY_CENTER:
              qasParserStrs[1] = (sq.name == null) ? "" : sq.name.replaceAll(
                  ":", "");
              queryResult[1] = getKeywordQuery(isCallGeocoding, sq,
                  sameKeyword, useShould);
              sqs[1] = sq;
              break;
            case NEARBY_CONTEXT:
              qasParserStrs[2] = (sq.name == null) ? "" : sq.name.replaceAll(
                  ":", "");
              queryResult[2] = getKeywordQuery(isCallGeocoding, sq,
                  sameKeyword, useShould);
              if (isAreaSearch) {
                queryResult[2] = getAreaQuery(queryResult[2], queryPara.getAsPara());
              }
              sqs[2] = sq;
              break;
          }
        }
        // Set on every pass with the same arrays, so the final values reflect all triplets
        // processed.
        queryParseResult.setSq(sqs);
        queryParseResult.setParserStrs(qasParserStrs);
      }
      queryParseResult.setQuery(queryResult);
    }
    LOG.debug(queryParseResult);
    return queryParseResult;
  }

  @Override
  public Point getPoint(double lon, double lat) {
    return CTX.makePoint(lon, lat);
  }

  /**
   * Both strings must parse as doubles, or Double.parseDouble throws NumberFormatException.
   */
  public Point getPoint(String lon, String lat) {
    return getPoint(Double.parseDouble(lon), Double.parseDouble(lat));
  }

  /**
   * Expects "lon,lat", e.g. "116.49,39.93" gives longitude 116.49 and latitude 39.93; a string
   * without a comma throws ArrayIndexOutOfBoundsException.
   */
  public Point getPoint(String lonLat) {
    String[] points = lonLat.split(",");
    return getPoint(points[0], points[1]);
  }

  @Override
  public double getDistance(Point p1, Point p2) {
    // The calculator returns degrees of arc; degrees2Dist with the equatorial radius converts to
    // kilometres and the multiplication to metres, so one degree is about 6378.137 × π / 180 ≈
    // 111.32 km, i.e. about 111,320 m.
    return DistanceUtils.degrees2Dist(distanceCalculator.distance(p1, p2), DistanceUtils.EARTH_EQUATORIAL_RADIUS_KM) * 1000.0;
  }

  public double getDistance(String lonlat1, String lonlat2) {
    Point p1 = getPoint(lonlat1);
    Point p2 = getPoint(lonlat2);
    return getDistance(p1, p2);
  }

  /**
   * Builds one BooleanQuery from a SearchQuery's fields; occur, MUST unless useShould is set,
   * governs the street, name, tag and type clauses.
   */
  private Query getKeywordQuery(boolean isCallGeocoding, SearchQuery sq,
      Map<String, String[]> sameKeyword, boolean useShould){
    Occur occur = (useShould) ? Occur.SHOULD : Occur.MUST;
    LOG.debug("用户是否指定使用should搜索： " + useShould + " 拼接语句的条件：" + occur.toString());
    BooleanQuery query = new BooleanQuery();
    TermQuery termQuery;
    BooleanQuery nameQuery;
    // Province is always an optional clause and district always required, whatever useShould says.
    if (sq.province != null) {
      termQuery = new TermQuery(new Term("province", sq.province));
      query.add(termQuery, Occur.SHOULD);
    }
    if (sq.district != null) {
      termQuery = new TermQuery(new Term("district", sq.district));
      query.add(termQuery, Occur.MUST);
    }
    if (sq.street != null) {
      // The street is segmented into space-separated tokens, each of which may match in either
      // address or name.
      String[] streets = MapbarSeg.getInstance().Segment2(sq.street,null).split(" ");
      BooleanQuery bq1 = new BooleanQuery();
      for (String ss : streets) {
        String tmp = wordToNumberUtil(ss);
        TermQuery tq1 = new TermQuery(new Term("address", tmp));
        TermQuery tq2 = new TermQuery(new Term("name", tmp));
        bq1.add(tq1, Occur.SHOULD);
        bq1.add(tq2, Occur.SHOULD);
      }
      query.add(bq1, occur);
    }
    BooleanQuery sameWordQuery;
    boolean containsSame = false;
    boolean qascontainsSame = false;
    List<String> sameKeyWordList = null;
    // sameKeyword值为null，也就意味着不可能有同义词
    if(sameKeyword==null||sq.name==null){
      qascontainsSame = false;
    }else{
      String[] sstmp = sq.name.split(":");
      for(String s : sstmp){
        if(sameKeyword.containsKey(s)){
          qascontainsSame = true;
          break;
        }
      }
    }
    
    // Once triggered, every key in the map, not just those found in the name, contributes
    // alternatives: each key and each of its synonyms becomes a clause requiring all its segments
    // to appear in name, address or brand. Because ssQuery holds only SHOULD clauses and is itself
    // required, at least one of these phrases must match.
    if (sameKeyword != null&&qascontainsSame) {
      sameKeyWordList = new ArrayList<String>();
      containsSame = true;	
      Set<String> sames = sameKeyword.keySet();
      BooleanQuery ssQuery = new BooleanQuery();
      for (String same : sames) {
      	sameKeyWordList.add(same);
        String[] segArr = new MapbarSeg().Segment2(same,null).split(" ");
        sameWordQuery = new BooleanQuery();
        for (String seg : segArr) {
          BooleanQuery sameKeywordQuery = new BooleanQuery();
          seg = wordToNumberUtil(seg);
          TermQuery sameTq = new TermQuery(new Term("name", seg));
          sameKeywordQuery.add(sameTq, Occur.SHOULD);
          sameTq = new TermQuery(new Term("address", seg));
          sameKeywordQuery.add(sameTq, Occur.SHOULD);
          sameTq = new TermQuery(new Term("brand", seg));
          sameKeywordQuery.add(sameTq, Occur.SHOULD);
          sameWordQuery.add(sameKeywordQuery, Occur.MUST);
        }
        ssQuery.add(sameWordQuery, Occur.SHOULD);
        String[] tmpArr = sameKeyword.get(same);
        for (String tmp : tmpArr) {
          segArr = new MapbarSeg().Segment2(tmp,null).split(" ");
          sameWordQuery = new BooleanQuery();
          for (String seg : segArr) {
            BooleanQuery sameKeywordQuery = new BooleanQuery();
            seg = wordToNumberUtil(seg);
            TermQuery sameTq = new TermQuery(new Term("name", seg));
            sameKeywordQuery.add(sameTq, Occur.SHOULD);
            sameTq = new TermQuery(new Term("address", seg));
            sameKeywordQuery.add(sameTq, Occur.SHOULD);
            sameTq = new TermQuery(new Term("brand", seg));
            sameKeywordQuery.add(sameTq, Occur.SHOULD);
            sameWordQuery.add(sameKeywordQuery, Occur.MUST);
          }
          ssQuery.add(sameWordQuery, Occur.SHOULD);
        }
      }
      query.add(ssQuery, Occur.MUST);
    }
    String[] names = null;
    if (sq.name != null) {
      // With synonyms in play, colons and every synonym key are removed from the name and the rest
      // is re-segmented, e.g. name "a:b" with key "a" leaves "b"; if nothing remains, no name
      // clauses are added.
      if (containsSame) {
        String querys = sq.name.replaceAll(":", "");
        if (sameKeyWordList != null) {
          for (String sameKey : sameKeyWordList) {
            querys = querys.replaceAll(sameKey, "");
          }
        }
        if (querys != null && !"".equals(querys)) {
          names = new MapbarSeg().Segment2(querys,null).split(" ");
        }
      } else{
        names = sq.name.split(":");      
      }
      if (names != null) {
        // Each name piece, after numeric conversion, must match (or, with useShould, may match) in
        // name or address.
        for (String name : names) {
          name = wordToNumberUtil(name);
          nameQuery = new BooleanQuery();
          nameQuery.add(new TermQuery(new Term("name", name)), Occur.SHOULD);
          nameQuery.add(new TermQuery(new Term("address", name)), Occur.SHOULD);
          query.add(nameQuery, occur);
        }
      }
    }
    // Tag pieces are added as exact terms on the tag field without numeric conversion.
    if (sq.tags != null) {
      String[] c = sq.tags.split(":");
      for (String ss : c) {
        termQuery = new TermQuery(new Term("tag", ss));
        query.add(termQuery, occur);
      }
    }
    // Each type piece uses the query from SubjectAnalyzer.parse when that returns a Subject, and
    // otherwise a plain name term; any one alternative may satisfy the group.
    if (sq.type != null) {
      String[] c = sq.type.split(":");
      BooleanQuery typeQuery = new BooleanQuery();
      for (int i = 0; i < c.length; i++) {
          Subject s = SubjectAnalyzer.parse(c[i]);
          if (s != null) {
            typeQuery.add(s.toQuery(), Occur.SHOULD);
          } else {
            TermQuery tq = new TermQuery(new Term("name", c[i]));
            typeQuery.add(tq, Occur.SHOULD);
          }
      }
      query.add(typeQuery, occur);
    }
    LOG.debug("query语句为： " + " " + query.toString());
    return query;
  }

  /**
   * 在给定查询上叠加以(lon, lat)为圆心、range公里为半径的范围条件
   * @param nearbyContextQuery
   * @param lon
   * @param lat
   * @param range
   * @return
   */
  public static Query getNearbyQuery(Query nearbyContextQuery, double lon,
      double lat, double range) {
    // The range in kilometres is converted to a radius in degrees, e.g. 1 km is about 1 / 111.32 ≈
    // 0.00898 degrees; both the original query and the circle are required.
    SpatialArgs args = new SpatialArgs(SpatialOperation.Intersects,
        CTX.makeCircle(lon, lat,
        DistanceUtils.dist2Degrees(range, DistanceUtils.EARTH_EQUATORIAL_RADIUS_KM)));
    BooleanQuery bq = new BooleanQuery();
    bq.add(nearbyContextQuery, Occur.MUST);
    bq.add(STRATEGY.makeQuery(args), Occur.MUST);
    LOG.debug("Parsered Nearby Query:" + bq.toString());
    return bq;
  }

  public static Query getAreaQuery(Query query, AreaSearchPara asPara){
	  MapPoint leftup = asPara.getLeftup();
	  MapPoint rightdown = asPara.getRightdown();
	  // makeRectangle takes minLon, maxLon, minLat, maxLat: the left-up point gives the west and
	  // north edges and the right-down point the east and south edges, e.g. left-up (116.3, 40.0)
	  // and right-down (116.5, 39.9) cover longitude 116.3–116.5 and latitude 39.9–40.0.
	  SpatialArgs args = new SpatialArgs(SpatialOperation.Intersects,
		        CTX.makeRectangle(leftup.getLon(), rightdown.getLon(), rightdown.getLat(),leftup.getLat()));
	  BooleanQuery bq = new BooleanQuery();
	  bq.add(query, Occur.MUST);
	  bq.add(STRATEGY.makeQuery(args), Occur.MUST);
	  LOG.debug("Parsered AreaSearch Query:" + bq.toString());
	  return bq;
  }
  
  public static Sort getNearbySort(double lon, double lat,
      IndexSearcher searcher) throws IOException{
    // Sorts by distance from the given point; getSortField(false) means not reversed, so nearer
    // documents come first, and rewrite binds the value-source sort to the searcher.
    ValueSource valueSource = STRATEGY.makeDistanceValueSource(CTX
        .makePoint(lon, lat));
    Sort reverseDistSort = new Sort(valueSource.getSortField(false))
        .rewrite(searcher);
    return reverseDistSort;
  }

  public Query getSecondQuery(String[] querySegStr) {
    // By default each combination leaves out one segment, e.g. ["a","b","c"] gives {a,b}, {a,c}
    // and {b,c}.
    return getSecondQuery(querySegStr, querySegStr.length - 1);
  }

  public Query getSecondQuery(String[] querySegStr, int len) {
    // Every combination of len segments becomes a clause requiring all its terms on the lable
    // field, and any one combination may match; when there are 1024 or more combinations, null is
    // returned instead.
    Combination<String> combinations = Combination.of(Arrays.asList(querySegStr), len);
    BooleanQuery query = null;
    if (combinations.getCombinationCount().intValue() < 1024) {
      query = new BooleanQuery();
      for (Iterator<List<String>> iterator = combinations.iterator(); iterator.hasNext();) {
        List<String> combination = iterator.next();
        BooleanQuery tmp = new BooleanQuery();
        for (String com1 : combination) {
          Query termQuery = new TermQuery(new Term("lable",com1));
          tmp.add(termQuery, Occur.MUST);
        }
        query.add(tmp, Occur.SHOULD);
      }
    }
    return query;
  }

  private String wordToNumberUtil(String word) {
    // Keeps the converted form only when it is a valid number; otherwise the word is used
    // unchanged.
    String tmp = WordToNumber.operate(word);
    if (!StringUtil.isValidNumber(tmp)) {
      tmp = word;
    }
    return tmp;
  }

  static {
    CTX = SpatialContext.GEO;
    // Geohash cells up to SPATIAL_TIERS_MAXLEVELS deep are indexed and queried on
    // SPATIAL_FIELD_NAME.
    STRATEGY = new RecursivePrefixTreeStrategy(new GeohashPrefixTree(CTX,
        SPATIAL_TIERS_MAXLEVELS), SPATIAL_FIELD_NAME);
    distanceCalculator = CTX.getDistCalc();
  }

  public static void main(String[] args) {
    // Prints the raw calculator result in degrees, not the metre value that getDistance returns.
    double distance = distanceCalculator.distance(CTX.makePoint(116.48831179,
        39.93361317), CTX.makePoint(116.49515, 39.93807));
    System.out.println(distance);
    String queryStr = "林大";
    String city = "北京市";
    QueryPara para = new QueryPara();
    para.setCity(city);
    para.setStrQuery(queryStr);
    QueryPreParser parser = new QueryPreParser();
    QueryParserResult result = parser.queryPreParse(para);
    System.out.println(result);
  }
}
