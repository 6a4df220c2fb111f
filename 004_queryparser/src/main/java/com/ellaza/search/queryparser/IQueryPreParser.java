/*
 * Contract for turning a QueryPara into a QueryParserResult, making geographic points from
 * longitude and latitude, and measuring distance between two points.
 */
package com.ellaza.search.queryparser;

import com.ellaza.search.common.pojo.QueryPara;
import com.ellaza.search.common.pojo.QueryParserResult;
import com.spatial4j.core.shape.Point;

public interface IQueryPreParser {
	
	public QueryParserResult queryPreParse(QueryPara queryPara);
	
	public Point getPoint(double lon, double lat);
	
	public double getDistance(Point p1, Point p2);
}
