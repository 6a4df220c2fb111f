/*
 * Opens Lucene IndexSearchers over city, province, super and nationwide index directories,
 * resolving a city's standard name to directory codes through maps filled once from a
 * comma-separated file when the class initializes. The read methods build paths under C.INDEX_BASE
 * and pass them to getSingleSearcher for one directory or getParallelSearcher for several, which
 * opens them concurrently and joins them in a MultiReader. Both methods share INDEXPATH_CACHE,
 * keyed by absolute path text, and both are synchronized on the class, so a directory or directory
 * list is opened once and then reused after its first successful open. Lookups return null when a
 * name has no code or an open fails.
 */
package com.ellaza.search.core.util;

import com.ellaza.search.common.pojo.C;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

/**
 * 多城搜索底层分装
 */
public class USearchL
{
  public static final Log LOG = LogFactory.getLog(USearchL.class);
  /**
   * CITY_INDEX selects the flat layout INDEX_PATH/cityCode and PROVINCE_CITY_INDEX the nested
   * layout INDEX_PATH/provinceCode/cityCode; readCityIndex and readCitySpiderIndex return null for
   * any other value.
   */
  public static final int CITY_INDEX = 1;
  public static final int PROVINCE_CITY_INDEX = 2;

  /* 建立国际标准名与国标码，省份的关系 */
  private static Map<String,String> CITY_GBCODE_RELATIONSHIP = new HashMap<String, String>();  /* 国标码关系表 */
  /**
   * Keyed by the file's second column, valued by its first; that value is itself looked up as a
   * name in CITY_GBCODE_RELATIONSHIP, so a province needs its own row to resolve to a code.
   */
  private static Map<String,String> CITY_PROVINCE_RELATIONSHIP = new HashMap<String, String>();  /* 省份关系表 */
  /**
   * Holds the fourth column per name and is read only by getMapbarCityCode.
   */
  private static Map<String,String> CITY_MAPBARCODE_RELATIONSHIP = new HashMap<String, String>(); /* 城市代码关系表  */
  /* 省份城市文件名 */
  private static String province_city_code = C.DATA_PATH + C.FILE_SEP + "citycode" + C.FILE_SEP + "province_city_code.city"; 
  static{
    // Static initializers run in textual order, so the maps and the file path above already exist
    // here; moving this block before them would run against null fields. If the file cannot be
    // read the maps stay empty and every name lookup below logs an error and returns null.
    loadProvinceCityFile(province_city_code);
  }
  
  /**
   * Maps one absolute path, or several concatenated, to its searcher; nothing in this class
   * removes entries or closes cached searchers, so their readers stay open for the life of the
   * class.
   */
  private static Map<String,IndexSearcher> INDEXPATH_CACHE;
  private static ExecutorService THREAD_SERVICE;
  static {
      INDEXPATH_CACHE = new ConcurrentHashMap<String, IndexSearcher>();
      THREAD_SERVICE = Executors.newCachedThreadPool();
  }

  /**
   * 单一城市索引
   * @param cityStandName
   * @return
   */
  public static IndexSearcher readCityIndex(String cityStandName, int indexType) {
      IndexSearcher searcher = null;
      if ( indexType == CITY_INDEX ) {
          // A name absent from the loaded file gives null here; otherwise the searcher comes from
          // <INDEX_BASE>/<INDEX_PATH>/<cityCode>.
          String cityCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);
          if (cityCode == null ) {
              LOG.error(cityStandName + " 没找到与之对应的国标码");
              return null;
          }
          searcher = getSingleSearcher(new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + cityCode));
      } else if ( indexType == PROVINCE_CITY_INDEX ) {
          // The province is found by the city's name, and its code by looking that province name
          // up in the same name-to-code map.
          String province = CITY_PROVINCE_RELATIONSHIP.get(cityStandName);
          if ( province == null ) {
              LOG.error(cityStandName + " 没找到与之对应的省份国标码");
              return null;
          }
          String provinceCode = CITY_GBCODE_RELATIONSHIP.get(province);    /* 省份国标码 */
          String cityCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);   /* 城市国标码 */
          LOG.debug(cityStandName+"  "+provinceCode+"  "+cityCode);
          searcher = getSingleSearcher(new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP
                  + provinceCode + C.FILE_SEP + cityCode));
      }
      return searcher;
  }
  /**
   * 单个城市蜘蛛索引
   * @param cityStandName
   * @return
   */
  public static IndexSearcher readCitySpiderIndex(String cityStandName, int indexType) {
      IndexSearcher searcher = null;
     
      if ( indexType == CITY_INDEX ) {
          String cityCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);
          if (cityCode == null ) {
              LOG.error(cityStandName + " 没找到与之对应的国标码");
              return null;
          }
          // Pairs the primary index with the spider index under C.fetchDirName for the same code;
          // either may be absent, because getParallelSearcher skips paths that do not exist.
          File[] indexFiles = { new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + cityCode),
                                new File(C.INDEX_BASE + C.FILE_SEP + C.fetchDirName + C.FILE_SEP + cityCode)};
          searcher = getParallelSearcher(indexFiles);
      } else if ( indexType == PROVINCE_CITY_INDEX ) {
          String province = CITY_PROVINCE_RELATIONSHIP.get(cityStandName);
          if ( province == null ) {
              LOG.error(cityStandName + " 没找到与之对应的省份国标码");
              return null;
          }
          String provinceCode = CITY_GBCODE_RELATIONSHIP.get(province);    /* 省份国标码 */
          String cityCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);   /* 城市国标码 */
          LOG.debug(cityStandName+"  "+provinceCode+"  "+cityCode);
          File[] indexFiles = { new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + provinceCode + C.FILE_SEP + cityCode),
                                new File(C.INDEX_BASE + C.FILE_SEP + C.fetchDirName + C.FILE_SEP + provinceCode + C.FILE_SEP + cityCode)};
          searcher = getParallelSearcher(indexFiles);
      }
      return searcher;
  }
  /**
   * 全部超级索引
   * @return
   */
  public static IndexSearcher readSuperIndex() {
      IndexSearcher searcher = null;
      
      String superIndexDir = C.INDEX_BASE + C.FILE_SEP + C.SUPERINDEX + C.FILE_SEP;
      LOG.debug("superIndex: " + superIndexDir);
      searcher = getSingleSearcher(new File(superIndexDir));
      return searcher;
  }
  /**
   * 全部索引
   * @return
   */
  public static IndexSearcher readAll() {
      IndexSearcher searcher = null;
      
      String poiDir = C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP;
      String spiderDir = C.INDEX_BASE + C.FILE_SEP + C.fetchDirName + C.FILE_SEP;
      LOG.debug("poidir: " + poiDir);
      LOG.debug("spiderDir: " + spiderDir);
      
      // Primary directories come first, then spider ones; this order forms the cache key, so the
      // same set listed in another order would open a second set of readers.
      File[] poiIndexFiles = getAllFiles(poiDir);
      File[] spiderIndexFiles = getAllFiles(spiderDir);
      File[] allIndexFiles = new File[poiIndexFiles.length + spiderIndexFiles.length];
      System.arraycopy(poiIndexFiles, 0, allIndexFiles, 0, poiIndexFiles.length);
      System.arraycopy(spiderIndexFiles, 0, allIndexFiles, poiIndexFiles.length, spiderIndexFiles.length);
      searcher = getParallelSearcher(allIndexFiles);
      return searcher;
  }
  
  /**
   * 普通创建现在用并发的方式创建
   * @param cityStandName
   * @return
   */
  public static IndexSearcher readSuperAndCityIndex(String cityStandName,int indexType) {
      IndexSearcher searcher = null;
      String superIndexDir = C.INDEX_BASE + C.FILE_SEP + C.SUPERINDEX + C.FILE_SEP;
      String poiDir = C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP;
      String spiderDir = C.INDEX_BASE + C.FILE_SEP + C.fetchDirName + C.FILE_SEP;
      
      List<File> files = new ArrayList<File>();
      
      // The nationwide names and an empty name load the super index plus every city directory from
      // both trees; a null name falls through to the lookup branches and returns null there.
      if( "全国".equals(cityStandName) || "中国".equals(cityStandName) || "".equals(cityStandName) ) {
          File[] poiIndexFiles = getAllFiles(poiDir);
          File[] spiderIndexFiles = getAllFiles(spiderDir);
          files.add(new File(superIndexDir));
          files.addAll(Arrays.asList(poiIndexFiles));
          files.addAll(Arrays.asList(spiderIndexFiles));
      } else if ( indexType == CITY_INDEX ) {
          String cityCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);
          if (cityCode == null ) {
              LOG.error(cityStandName + " 没找到与之对应的国标码");
              return null;
          }
          File[] indexFiles = { new File(C.INDEX_BASE + C.FILE_SEP + C.SUPERINDEX + C.FILE_SEP),
                                new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + cityCode),
                                new File(C.INDEX_BASE + C.FILE_SEP + C.fetchDirName + C.FILE_SEP + cityCode)};
          // With an unrecognized indexType and a non-nationwide name, files stays empty and
          // getParallelSearcher builds a MultiReader over no indexes, cached under the
          // empty-string key.
          files = Arrays.asList(indexFiles);
      } else if ( indexType == PROVINCE_CITY_INDEX ) {
          String province = CITY_PROVINCE_RELATIONSHIP.get(cityStandName);
          if ( province == null ) {
              LOG.error(cityStandName + " 没找到与之对应的省份国标码");
              return null;
          }
          String provinceCode = CITY_GBCODE_RELATIONSHIP.get(province);    /* 省份国标码 */
          String cityCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);   /* 城市国标码 */
          LOG.debug(cityStandName+"  "+provinceCode+"  "+cityCode);
          File[] indexFiles = { new File(C.INDEX_BASE + C.FILE_SEP + C.SUPERINDEX + C.FILE_SEP),
                                new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + provinceCode + C.FILE_SEP + cityCode),
                                new File(C.INDEX_BASE + C.FILE_SEP + C.fetchDirName + C.FILE_SEP + provinceCode + C.FILE_SEP + cityCode)};
          files = Arrays.asList(indexFiles);
      }
      searcher = getParallelSearcher(files.toArray(new File[files.size()]));
      
      
    return searcher;
    
  }
  /**
   * 得到根索引目录下的所有需要加载的索引,目前该功能服务于全国,中国
   * @param dir
   * @return
   */
  private static File[] getAllFiles(String dir) {
      // Returns only directories exactly two levels below dir, as in province/city; plain files at
      // either level are ignored and nothing deeper is walked. A dir that is missing or not a
      // directory yields an empty array.
      List<File> fileList = new ArrayList<File>();
      File root = new File(dir);
      if(root.exists() && root.isDirectory()) {
          File[] province = root.listFiles();
          for (int i = 0; i < province.length; i++) {
              File file = province[i];
              if(file.isDirectory()) {
                  File[] city = file.listFiles();
                  for (int j = 0; j < city.length; j++) {
                      File cc = city[j];
                      if ( cc.isDirectory() ) {
                          fileList.add(cc.getAbsoluteFile());
                      }
                  }
              }
          }
      } else {
          new RuntimeException(dir+" 不存在或不是文件夹");
      }
      return fileList.toArray(new File[fileList.size()]);
  }
  /**
   * 全省搜索
   * @param cityStandName
   * @return
   */
    public static IndexSearcher readProvinceIndex(String cityStandName) {
        IndexSearcher searcher = null;
        // Here cityStandName is treated as a province name: its code names a directory whose every
        // entry, not only subdirectories, is passed to getParallelSearcher. When that path is not
        // a directory the method logs and returns null.
        String provinceCode = CITY_GBCODE_RELATIONSHIP.get(cityStandName);
        File file = new File(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP + provinceCode);
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            searcher = getParallelSearcher(files);
        } else {
            LOG.error(file + "  不是目录");
        }
        return searcher;
    }
    /**
     * 单独文件加载
     */
    public static synchronized IndexSearcher getSingleSearcher(File indexFile) {
        IndexSearcher searcher = null;
        try {
            // Synchronization with getParallelSearcher on the class monitor keeps the
            // check-then-put from opening one path twice. A failed open logs and returns null
            // without caching, so the next call retries. The key is the bare absolute path, the
            // same key getParallelSearcher forms for a one-element array, so both methods can
            // return that entry.
            String path = indexFile.getAbsolutePath();
            if(INDEXPATH_CACHE.containsKey(path)){
                searcher = INDEXPATH_CACHE.get(path);
            } else {
                IndexReader reader = DirectoryReader.open(FSDirectory.open(indexFile));
                searcher = new IndexSearcher(reader);
                INDEXPATH_CACHE.put(path, searcher);
            }
        } catch (IOException e) {
            LOG.error(e);
        }
        return searcher;
    }
  /**
   * 每型并行加载
   */
  static class ParallelSearchThread implements Callable<DirectoryReader>{
      private File indexFile;
      
      ParallelSearchThread() {
          
      }
      ParallelSearchThread(File indexFile) {
          this.indexFile = indexFile;
      }
      File getIndexFile() {
          return indexFile;
      }
      void setIndexFile(File indexFile) {
          this.indexFile = indexFile;
      }
      /**
       * Returns null rather than throwing when the directory is gone at execution time; an
       * IOException from the open reaches the caller as an ExecutionException from Future.get.
       */
      public DirectoryReader call() throws Exception {
          DirectoryReader reader = null;
          if(this.indexFile.exists()){
              LOG.debug("加载索引： " + indexFile );
              reader = DirectoryReader.open(FSDirectory.open(this.indexFile));
          }else{
              LOG.debug(this.indexFile.getName() + " ： " + this.indexFile.getAbsolutePath() + " 不存在，跳过");
          }
          return reader;
      }
  }
  
  /**
   * Opens each existing directory in indexFiles on its own pool thread, waits for all, and wraps
   * them in one MultiReader searcher cached under the concatenated absolute paths. Example:
   * {"/i/a", "/i/b"} gives the key "/i/a/i/b"; the reversed array gives "/i/b/i/a" and a separate
   * searcher.
   */
  public static synchronized IndexSearcher getParallelSearcher(File[] indexFiles) {
      IndexSearcher searcher = null;
      StringBuffer pathsBuffer = new StringBuffer();
      for (int i = 0; i < indexFiles.length; i++) {
          pathsBuffer.append(indexFiles[i].getAbsolutePath());
      }
      if(INDEXPATH_CACHE.containsKey(pathsBuffer.toString())){
          searcher = INDEXPATH_CACHE.get(pathsBuffer.toString());
      }else{
          // A pool is created per call and shut down in the finally block; shutdown lets opens
          // already running finish rather than cancelling them.
          ExecutorService service = Executors.newCachedThreadPool();
          List<Future<DirectoryReader>> futureList = new ArrayList<Future<DirectoryReader>>();
          List<IndexReader> readers = new ArrayList<IndexReader>();
          try {
              for (int i = 0; i < indexFiles.length; i++) {
                  if(indexFiles[i].exists()){
                      futureList.add(service.submit(new ParallelSearchThread(indexFiles[i])));
                  }else{
                     LOG.debug(indexFiles[i].getName() + " is not exist");
                   }
              }
              for(Future<DirectoryReader> fu : futureList){
                  // Futures are read in submission order, so sub-reader order follows indexFiles;
                  // the first failed open ends the loop with an ExecutionException and the
                  // remaining futures are dealt with in the finally block.
                  readers.add(fu.get());
              }
              // Passing false means closing the MultiReader leaves its sub-readers open.
              MultiReader mr = new MultiReader(readers.toArray(new IndexReader[readers.size()]), false);
              searcher = new IndexSearcher(mr);
              INDEXPATH_CACHE.put(pathsBuffer.toString(), searcher);
              
          } catch (InterruptedException e) {
              // On interruption or a failed open the method returns null and caches nothing, so a
              // later call opens the indexes again. The readers already opened are closed.
              LOG.error(e);
              Thread.currentThread().interrupt();
          } catch (ExecutionException e) {
              LOG.error(e);
          }finally{
              if(service!=null)service.shutdown();
              if(searcher == null){
                  // Once interrupted, only the opens that have finished are closed.
                  for(Future<DirectoryReader> fu : futureList){
                      try {
                          // On an interrupted thread Future.get throws at once for an unfinished
                          // task, which is why those futures are bypassed; otherwise get waits for
                          // each open so every reader that succeeded can be closed, and a failed
                          // open's exception is logged at debug.
                          DirectoryReader reader = fu.isDone() || !Thread.currentThread().isInterrupted() ? fu.get() : null;
                          if(reader != null) reader.close();
                      } catch (Exception e) {
                          LOG.debug(e);
                      }
                  }
              }
          }
      }
      return searcher;
  }
  /** 读取 代表了城市名及与城市名相对应的国标码关系的文件 */
  private static void loadProvinceCityFile(String fileName){
    // Each line is split on commas and used only with exactly four fields: province, name, code,
    // fourth column, all keyed by the name. A later row with the same name overwrites an earlier
    // one. String.split drops trailing empty fields, so "p,n,c," has three fields and is skipped.
    // On an error the stack trace is printed and rows read so far remain.
    LOG.debug("loading province_city_code.city");
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"utf-8"));
      String line = null;
      while ((line=br.readLine())!=null) {
        String[] tmp = line.split(",");
        /* 判断数据格式是否正确 */
        if ( tmp.length==4 ) {
          CITY_GBCODE_RELATIONSHIP.put(tmp[1], tmp[2]);
          CITY_PROVINCE_RELATIONSHIP.put(tmp[1], tmp[0]);
          CITY_MAPBARCODE_RELATIONSHIP.put(tmp[1], tmp[3]);
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }finally{
      if(br!=null) try {
        br.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  public static void main(String[] args) throws Exception {
      // Opens Beijing's index in the nested layout, runs a query requiring all three name terms,
      // and prints the hit count and up to 200 hits' confidenceLevel and name.
      IndexSearcher searcher = USearchL.readCityIndex("北京市" , PROVINCE_CITY_INDEX);
      BooleanQuery bq = new BooleanQuery();
      TermQuery tq1 = new TermQuery(new Term("name","顺景"));
      TermQuery tq2 = new TermQuery(new Term("name","温泉"));
      TermQuery tq3 = new TermQuery(new Term("name","酒店"));
      bq.add(tq1,BooleanClause.Occur.MUST);
      bq.add(tq2,BooleanClause.Occur.MUST);
      bq.add(tq3,BooleanClause.Occur.MUST);
      System.out.println( bq.toString ());
      TopDocs results = searcher.search(bq, 200);
      int totalHits = results.totalHits;
      System.out.println(totalHits);
      ScoreDoc[] hits = results.scoreDocs;
      for (int i = 0; i < hits.length; i++) {
        Document doc = searcher.doc(hits[i].doc);
        System.out.println(doc.get("confidenceLevel") + "  " + doc.get("name") );
      }
      // The returned array is discarded; this call only walks the primary index tree.
      getAllFiles(C.INDEX_BASE + C.FILE_SEP + C.INDEX_PATH + C.FILE_SEP);
  }
  public static String getMapbarCityCode(String city) {
    // Gives the fourth column of the row for this name, or null when the name was not loaded.
    return CITY_MAPBARCODE_RELATIONSHIP.get(city);
  }
}
