/*
 * Loads the search configuration once, when the class is initialized, into public static fields
 * that other code reads directly or through the pinpoint getters. Field initializers run first and
 * supply defaults. The static block then reads the bundle: the classpath bundle indexConfig, or,
 * if one exists, an indexConfig.properties in the working directory that replaces it wholesale.
 * Path keys are read unconditionally, numeric and boolean search settings only when present, and
 * the sort types and boosts are rebuilt as a matched pair. Because the fields are public and
 * non-final, a later assignment anywhere changes what every reader sees.
 */
package com.ellaza.search.common.pojo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class C {
    static public final Log LOG = LogFactory.getLog(C.class);

    static public final String FILE_SEP = File.separator;

    /**
     * Only a default; the static block always overwrites it from the IndexBase key, as it does for
     * INDEX_PATH, DATA_PATH, TOPIC_META_FILE, SORT_FILE and the index paths below.
     */
    static public String INDEX_BASE = "f:";

    // 索引放置的基目录

    static public String INDEX_PATH = "index";

    // 索引放置子目录

    static public String DATA_PATH = "data";

    // 数据文件所在目录

    static public String TOPIC_META_FILE = "topic_meta.txt";

    // 主题元数据文件

    static public String SORT_FILE = "sort.xml";

    // 排序配置文件

    static public String BaseIndexPath = "";

    static public String NationalIndexPath = "";

    static public String NationalContentPath = "";

    static public String CiteIndexPath = "";

    static public String RoadIndexPath = "";

    static public String BusStationIndexPath = "";

    static public String BusLineIndexPath = ""; // 添加公交站点及线路路径

    static public String topxmlPath = "";

    static public String fetchDirName = "spidered";

    // 热搜目录

    static public String hotelDirName = "hotel";

    // 酒店类目录

    static public String newDirName = "新增";

    // 新增数据

    static public String SUPERINDEX = "superindex";

    // 所有索引的独立主索引目录

    static public String busDirName = "公交";

    // 公交数据目录

    static public String SORT_PATH = "sort";

    // 排序索引目录

    static public String TOP_PATH = "top";

    // 前n排序索引目录

    static public String Data_Dir_Address = "地址";

    // 地址索引目录

    static public String sameKeyworddic = "sameKeyword_dic";

    // 是否搜到同类列表dic目录

    static public String Subject_dic = "类型";

    // 类别索引目录

    static public String District_dic = "District";

    // 地区索引目录

    static public String POI_IMG_URL_PRE = "http://pic.images.example/maplite/mapbank/poidetail_custom/";

    // POI图片前缀

    static public String pinpointDataFilePath = "";

    static public String pinpointRoadFilePath = "";

    static public String pinpointRegionFilePath = "";

    static public String pinpointPerformanceTestDataFilePath = "";

    /**
     * 是否开启模糊检索
     */
    static public boolean poiVague = false;

    /**
     * 通配符检索功能开启状态
     */
    static public boolean wildVague = false;

    // 以下为搜索配置信息

    static public int nearby_range = 1000;

    static public int POI_change_nearby_range = 0;

    static public int NearBy_Max_Range = 10000;

    static public int Search_total_POI = 200;

    static public int Search_total_Nearby = 200;

    static public int Search_Nearby_extend_num = 50;

    static public int renren_range = 700;

    static public boolean extend_nearby = false; // 是否扩大范围搜索

    static public boolean aasCallMode = true; // 设置是否AAS调用模式

    static public boolean callAddressAnalyzer= true;  //设置是否运行使用AddressAnalyzer

    static public boolean reSortIndex = true;   //启动时是否重新全部拼音索引

    static public boolean reTopIndex = true;   //启动时是否重新全部排序top索引

    /**
     * Stored as one trimmed string; the comma-separated form is not split here.
     */
    static public String garbageIDPre = "8,4"; // 索引中需要存储的部分ID

    static public int geocoding_match_level = 5; // 地理编码匹配精度级别

    static public int aas_start_level = 5; // aas开始级别 建议值5

    static public int aas_end_level = 6; // aas结束级别 建议值6

    static public String sortType = "100"; // 默认解析到了POI

    /**
     * Runs before the static block because static initializers execute in textual order; getBundle
     * throws MissingResourceException when no indexConfig bundle is on the classpath, which aborts
     * class initialization even if the working-directory file exists.
     */
    private static ResourceBundle rb = ResourceBundle.getBundle("indexConfig", Locale.CHINA);
    /**
     * Declared before boosts so that its value, 50, is already set when the boosts array is
     * computed.
     */
    static public int maxbooest = 50;

    /**
     * Seventeen type codes, paired by index with the seventeen entries of boosts; the static block
     * replaces both arrays together when the config supplies sortTypes and boosts.
     */
    static public String[] types = new String[] { "100", "200", "300", "400", "500", "600", "700",
            "800", "900", "A00", "B00", "C00", "D00", "E00", "F00", "G00", "I00" };

    /**
     * With maxbooest at 50 these evaluate by integer division to 40, 25, 40, 50, then 25 through
     * A00, 5 for B00, 25 for C00, 40 for D00 and 25 for the rest.
     */
    static public int[] boosts = new int[] { (maxbooest * 4) / 5, maxbooest / 2,
            (maxbooest * 4) / 5, maxbooest, maxbooest / 2, maxbooest / 2, maxbooest / 2,
            maxbooest / 2, maxbooest / 2, maxbooest / 2, maxbooest / 10, maxbooest / 2,
            (maxbooest * 4) / 5, maxbooest / 2, maxbooest / 2, maxbooest / 2, maxbooest / 2 }; // 排序权重值

    static {

        try {
            // If indexConfig.properties exists at this path, it replaces the classpath bundle
            // entirely. Keys it lacks are not taken from the classpath copy.
            String proFilePath = System.getProperty("user.dir") + FILE_SEP + "indexConfig.properties";
            File file = new File(proFilePath);
            // Only existence is checked, and the replacement is total, so a file lacking any of
            // the path keys read below makes those getString calls throw; a read failure is only
            // logged and leaves the classpath bundle in use.
            if (file.exists()) {
                InputStream in = new BufferedInputStream(new FileInputStream(proFilePath));
                rb = new PropertyResourceBundle(in);
                in.close();
            }

        } catch (IOException e2) {
            LOG.error(e2);
        }

        // Holds the raw text of whichever optional key is being parsed.
        String temp = "";

        // ------------------------------------- Parameter_INDEX--------\
        LOG.info("加载配置文件  indexConfig");
        // These thirteen path keys have no containsKey guard or catch, so a missing one throws
        // MissingResourceException out of the static block and class initialization fails.
        INDEX_BASE = rb.getString("IndexBase");
        INDEX_PATH = rb.getString("indexName");
        LOG.info("数据文件的位置  indexPath 值是：" + INDEX_BASE + FILE_SEP + INDEX_PATH);
        DATA_PATH = rb.getString("dataPath");
        LOG.info("数据文件的位置  dataPath 值是：" + DATA_PATH);

        // ----------------联想索引----qas---------------------------------------------------------------------------------
        TOPIC_META_FILE = rb.getString("topicMeta");
        LOG.info("topic meta 的值是：" + TOPIC_META_FILE);
        SORT_FILE = rb.getString("qassort");
        LOG.info("qas sort的配置文件为： " + SORT_FILE);

        BaseIndexPath = rb.getString("BaseIndexPath");
        NationalIndexPath = rb.getString("NationalIndex");
        NationalContentPath = rb.getString("NationalContent");
        CiteIndexPath = rb.getString("CiteIndexPath");
        RoadIndexPath = rb.getString("RoadIndexPath");
        BusStationIndexPath = rb.getString("BusStationIndexPath");
        BusLineIndexPath = rb.getString("BusLineIndexPath"); // 添加公交站点和公交线路文件加载路径
        topxmlPath = rb.getString("topxmlPath");

        // ------------------------------------- Parameter_Search--------\
        if (rb.containsKey("Search_total_POI")) {
            temp = rb.getString("Search_total_POI");
            try {
                Search_total_POI = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  Search_total_POI 值是：" + Search_total_POI);
            } catch (NumberFormatException e) {
                Search_total_POI = 200;
                LOG.error("错误 Search_total_POI 错误，默认值是：" + Search_total_POI);
            }
        }

        if (rb.containsKey("Search_total_Nearby")) {
            temp = rb.getString("Search_total_Nearby");
            try {
                Search_total_Nearby = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  Search_total_Nearby 值是：" + Search_total_Nearby);
            } catch (NumberFormatException e) {
                Search_total_Nearby = 200;
                LOG.error("错误 Search_total_Nearby 错误，默认值是：" + Search_total_Nearby);
            }
        }

       

        if (rb.containsKey("NearBy_Max_Range")) {
            temp = rb.getString("NearBy_Max_Range");
            try {
                NearBy_Max_Range = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  NearBy_Max_Range 值是：" + NearBy_Max_Range);
            } catch (NumberFormatException e) {
                NearBy_Max_Range = 10000;
                LOG.error("错误 NearBy_Max_Range 错误，默认值是：" + NearBy_Max_Range);
            }
        }

        if (rb.containsKey("Search_Nearby_extend_num")) {
            temp = rb.getString("Search_Nearby_extend_num");
            try {
                Search_Nearby_extend_num = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  Search_Nearby_extend_num 值是：" + Search_Nearby_extend_num);
            } catch (NumberFormatException e) {
                Search_Nearby_extend_num = 50;
                LOG.error("错误 Search_Nearby_extend_num 错误，默认值是：" + Search_Nearby_extend_num);
            }
        }

        if (rb.containsKey("POI_change_nearby_range")) {
            temp = rb.getString("POI_change_nearby_range");
            try {
                POI_change_nearby_range = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  POI_change_nearby_range 值是：" + POI_change_nearby_range);
            } catch (NumberFormatException e) {
                POI_change_nearby_range = 0;
                LOG.error("错误 POI_change_nearby_range 错误，默认值是：" + POI_change_nearby_range);
            }
        }

        if (rb.containsKey("nearby_range")) {
            temp = rb.getString("nearby_range");
            try {
                nearby_range = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  nearby_range 值是：" + nearby_range);
            } catch (NumberFormatException e) {
                nearby_range = 1000;
                LOG.error("错误 nearby_range 错误，默认值是：" + nearby_range);
            }
        }

        if (rb.containsKey("renren_range")) {
            temp = rb.getString("renren_range");
            try {
                renren_range = Integer.parseInt(temp);
                LOG.info("成功读取配置文件  renren_range 值是：" + renren_range);
            } catch (NumberFormatException e) {
                renren_range = 700;
                LOG.error("错误 renren_range 错误，默认值是：" + renren_range);
            }
        }

        // Boolean.parseBoolean returns true only for "true" in any letter case and never throws,
        // so values such as "yes" or "1" set this and the boolean flags below to false.
        if (rb.containsKey("reSortIndex")) {
            temp = rb.getString("reSortIndex");
            try {
                reSortIndex = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  reSortIndex 值是：" + reSortIndex);
            } catch (java.lang.Exception e) {
                reSortIndex = true;
                LOG.error("错误 reSortIndex 错误，默认值是：" + reSortIndex);
            }
        }
        
        if (rb.containsKey("extend_nearby")) {
            temp = rb.getString("extend_nearby");
            try {
                extend_nearby = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  extend_nearby 值是：" + extend_nearby);
            } catch (java.lang.Exception e) {
                extend_nearby = false;
                LOG.error("错误 extend_nearby 错误，默认值是：" + extend_nearby);
            }
        }
        
        if (rb.containsKey("reTopIndex")) {
            temp = rb.getString("reTopIndex");
            try {
                reTopIndex = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  reTopIndex 值是：" + reTopIndex);
            } catch (java.lang.Exception e) {
                reTopIndex = true;
                LOG.error("错误 reTopIndex 错误，默认值是：" + reTopIndex);
            }
        }
        
        if (rb.containsKey("callAddressAnalyzer")) {
            temp = rb.getString("callAddressAnalyzer");
            try {
                callAddressAnalyzer = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  callAddressAnalyzer 值是：" + callAddressAnalyzer);
            } catch (java.lang.Exception e) {
                callAddressAnalyzer = true;
                LOG.error("错误 callAddressAnalyzer 错误，默认值是：" + callAddressAnalyzer);
            }
        }
        
        if (rb.containsKey("poiVague")) {
            temp = rb.getString("poiVague");
            try {
                poiVague = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  poiVague 值是：" + poiVague);
            } catch (java.lang.Exception e) {
                poiVague = false;
                LOG.error("错误 poiVague 错误，默认值是：" + poiVague);
            }

        }

        if (rb.containsKey("wildVague")) {
            temp = rb.getString("wildVague");
            try {
                wildVague = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  wildVague 值是：" + wildVague);
            } catch (java.lang.Exception e) {
                wildVague = true;
                LOG.error("错误 poiVague 错误，默认值是：" + wildVague);
            }

        }

        if (rb.containsKey("aasCallMode")) {
            temp = rb.getString("aasCallMode");
            try {
                aasCallMode = Boolean.parseBoolean(temp);
                LOG.info("成功读取配置文件  aasCallMode 值是：" + aasCallMode);
            } catch (java.lang.Exception e) {
                aasCallMode = true;
                LOG.error("错误 aasCallMode 错误，默认值是：" + aasCallMode);
            }
        }

        // trim removes whitespace the properties format keeps at the end of a value.
        if (rb.containsKey("garbageIDPre")) {
            try {
                garbageIDPre = rb.getString("garbageIDPre").trim();
                LOG.info("成功读取配置文件  garbageIDPre 值是：[" + garbageIDPre + "]");
            } catch (java.lang.Exception e) {
                LOG.error("错误 temp 错误，默认值是：" + garbageIDPre);
            }
        }

        // 排序索引分类
        String sortTypes = "";
        String sortBoosts = "";

        // Both keys must be present; if either is missing, the strings stay at their initial
        // value, the length test below fails and the default types and boosts are kept.
        if (rb.containsKey("sortTypes") && rb.containsKey("boosts")) {
            sortTypes = rb.getString("sortTypes");
            sortBoosts = rb.getString("boosts");
        }

        if (sortTypes != null && sortTypes.trim().length() > 0 && sortBoosts != null
                && sortBoosts.trim().length() > 0) {
            String[] ss1 = sortTypes.split(",");
            LOG.debug("sortTypes " + ss1.length);
            String[] ss2 = sortBoosts.split(",");
            LOG.debug("sortBoosts " + ss2.length);
            // Entries beyond the shorter list are dropped, so types and boosts always end up the
            // same length.
            int len = Math.min(ss1.length, ss2.length);
            types = new String[len];
            boosts = new int[len];
            int tempboost = 5;
            for (int i = 0; i < len; i++) {
                types[i] = ss1[i];
                try {
                    // Boost text is trimmed before parsing but type codes are stored untrimmed,
                    // and any boost that fails to parse becomes 5. Example: sortTypes=100,200,300
                    // with boosts=40, x gives types [100, 200] and boosts [40, 5].
                    tempboost = Integer.parseInt(ss2[i].trim());
                } catch (java.lang.Exception e) {
                    tempboost = 5;
                }
                boosts[i] = tempboost;
            }

        }

        // Logs each pair as type^boost; the example above logs "100^40 200^5 ".
        int len = Math.min(types.length, boosts.length);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append(types[i]).append("^").append(boosts[i]).append(" ");
        }
        LOG.info("sorttype & boost " + sb.toString());
        // The four pinpoint keys are read in order inside one try: if one is missing, the paths
        // read before it keep their values, it and the later ones keep their initial values, and
        // initialization continues after a fatal log entry.
        try {
            pinpointDataFilePath = rb.getString("PinpointDataFilePath");
            pinpointRoadFilePath = rb.getString("PinpointRoadFilePath");
            pinpointRegionFilePath = rb.getString("PinpointRegionFilePath");
            pinpointPerformanceTestDataFilePath = rb
                    .getString("PinpointPerformanceTestDataFilePath");
        } catch (Exception e) {
            LOG.fatal("大字字典配置加载失败。");
            e.printStackTrace();
        }
    }

    // -------------------加载字典所用的文件参数------------------------

    /**
     * @return the pinpointDataFilePath
     */
    static public String getPinpointDataFilePath() {
        // Returns the field's current value, which may differ from the loaded one if other code
        // has reassigned the public field; the other pinpoint getters behave the same way.
        return pinpointDataFilePath;
    }

    /**
     * @return the pinpointPerformanceTestDataFilePath
     */
    static public String getPinpointPerformanceTestDataFilePath() {
        return pinpointPerformanceTestDataFilePath;
    }

    static public String getPinpointRoadFilePath() {
        return pinpointRoadFilePath;
    }

    static public String getPinpointRegionFilePath() {
        return pinpointRegionFilePath;
    }
}
