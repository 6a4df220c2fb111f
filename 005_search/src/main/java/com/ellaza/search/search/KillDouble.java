/*
 * Removes POI entries that share an nid, either within one result list or across two lists.
 * killTop keeps first occurrences, kill keeps the highest-rank entry per nid, and mutualKill drops
 * entries of the first list whose nid appears in the second. Each returns a new list and leaves
 * its input lists unchanged.
 */
package com.ellaza.search.search;

import com.ellaza.search.common.pojo.POIObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 主要用于去重，在得到查询结果之后，去除检索结果为相同的nid
 */
public class KillDouble {
    public static final Log LOG = LogFactory.getLog(KillDouble.class);

    /**
     * 对特殊词查询时，去除查询结果中重复的nid
     *
     * @param pois 查询结果
     */
    public static List<POIObject> killTop(List<POIObject> pois) {
        // Output keeps input order; a HashSet of nids already seen decides whether an entry is a
        // repeat.
        List<POIObject> tmp = new ArrayList<POIObject>();
        Set<String> set = new HashSet<String>();
        for (POIObject poiObject : pois) {
            if (!set.contains(poiObject.getNid())) {
                set.add(poiObject.getNid());
                tmp.add(poiObject);
            }
        }
        return tmp;
    }

    /**
     * 对于同一query搜索的结果，如果具有相同的nid，去除其中较差的
     *
     * @return 去重之后的结果
     */
    public static List<POIObject> kill(List<POIObject> pois) {
        List<POIObject> killed = new ArrayList<POIObject>();
        if (pois == null || pois.isEmpty())
            return killed;

        // Groups entries by nid, so the output order follows HashMap iteration rather than input
        // order.
        Map<String, List<POIObject>> map = new HashMap<String, List<POIObject>>();
        for (POIObject poiObject : pois) {
            if (map.containsKey(poiObject.getNid())) {
                List<POIObject> tmp = map.get(poiObject.getNid());
                tmp.add(poiObject);
            } else {
                List<POIObject> tmp = new ArrayList<POIObject>();
                tmp.add(poiObject);
                map.put(poiObject.getNid(), tmp);
            }
        }

        POIObject tmp_obj = null;
        for (String s : map.keySet()) {
            List<POIObject> tmp = map.get(s);
            // A nid seen once is kept as is, without parsing its rank.
            if (tmp.size() <= 1) {
                killed.addAll(tmp);
                continue;
            }
            int maxRank = -1;
            // Strict > keeps the first of several entries tied for the highest rank. A rank string
            // that is not an integer makes Integer.parseInt throw NumberFormatException.
            for (POIObject poiObject : tmp) {
                if (Integer.parseInt(poiObject.getRank()) > maxRank) {
                    tmp_obj = poiObject;
                    maxRank = Integer.parseInt(poiObject.getRank());
                }
            }
            if (tmp_obj != null)
                killed.add(tmp_obj);
        }
        return killed;
    }

    /**
     * Example: pois1 nids A, B, C and pois2 nids B give A, C, in pois1 order.
     */
    public static List<POIObject> mutualKill(List<POIObject> pois1, List<POIObject> pois2) {
        List<POIObject> tmp_list = new ArrayList<POIObject>();
        Set<String> nids = new HashSet<String>();
        for (POIObject poiObject : pois2) {
            nids.add(poiObject.getNid());
        }

        for (POIObject poiObject : pois1) {
            if (!nids.contains(poiObject.getNid()))
                tmp_list.add(poiObject);
            else
                LOG.debug(poiObject.getNid() + " is killed");
        }
        return tmp_list;
    }

}
