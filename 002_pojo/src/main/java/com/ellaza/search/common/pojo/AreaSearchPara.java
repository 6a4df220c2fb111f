/*
 * Holds the two corners of a rectangular search area and tests whether a point lies inside it.
 * Corners come from the two-argument constructor or the setters. isInArea reads the corners
 * directly and does not consult useAreaSearch, which only reports whether both corners are valid.
 */
package com.ellaza.search.common.pojo;

import java.text.DecimalFormat;

public class AreaSearchPara {
    private MapPoint leftup;

    private MapPoint rightdown;

    public AreaSearchPara(){
    }

    public AreaSearchPara(MapPoint leftup, MapPoint rightdown){
        this.leftup = leftup;
        this.rightdown = rightdown;
    }

    /**
     * @return the leftup
     */
    public MapPoint getLeftup() {
        return this.leftup;
    }

    /**
     * @param leftup the leftup to set
     */
    public void setLeftup(MapPoint leftup) {
        this.leftup = leftup;
    }

    /**
     * @return the rightdown
     */
    public MapPoint getRightdown() {
        return this.rightdown;
    }

    /**
     * @param rightdown the rightdown to set
     */
    public void setRightdown(MapPoint rightdown) {
        this.rightdown = rightdown;
    }

    /**
     * 是否使用区域搜索
     * 
     * @return
     */
    public boolean useAreaSearch() {
        // True only when both corners report valid; leftup must be non-null, while rightdown is
        // consulted only when leftup is valid, because && stops at the first false.
        boolean use = false;
        if (this.leftup.isValid() && this.rightdown.isValid()) {
            use = true;
        }
        return use;
    }

    /**
     * 判断经纬度是否在区域内部（含边界，按四位小数比较）
     * 
     * @param point MapPoint
     * @return boolean
     */
    public boolean isInArea(MapPoint point) {
        boolean isIn = false;
        double lon = point.getLon();
        double lat = point.getLat();
        // Every coordinate, corners included, is formatted to four decimals and parsed back, so
        // values that differ only beyond the fourth decimal compare equal; DecimalFormat rounds
        // half-even by default.
        DecimalFormat df = new DecimalFormat("0.0000");
        lon = new java.lang.Double(df.format(lon)).doubleValue();
        lat = new java.lang.Double(df.format(lat)).doubleValue();
        double leftupLon = new java.lang.Double(df.format(leftup.getLon())).doubleValue();
        double leftupLat = new java.lang.Double(df.format(getLeftup().getLat())).doubleValue();
        double rightdownLon = new java.lang.Double(df.format(this.rightdown.getLon()))
                .doubleValue();
        double rightdownLat = new java.lang.Double(df.format(this.rightdown.getLat()))
                .doubleValue();
        // Taking min and max per axis lets the corners be given in either order, and both bounds
        // are inclusive.
        double maxLon = Math.max(leftupLon, rightdownLon);
        double minLon = Math.min(leftupLon, rightdownLon);
        double maxLat = Math.max(leftupLat, rightdownLat);
        double minLat = Math.min(leftupLat, rightdownLat);

        if (lon <= maxLon && lon >= minLon && lat <= maxLat && lat >= minLat) {
            isIn = true;
        }
        return isIn;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AreaSearchPara [leftup=" + this.leftup + ", rightdown=" + this.rightdown + "]";
    }

    /**
     * Here the point's longitude 116.34295514 rounds to 116.3430, the same as the left-up corner's
     * 116.34296, so it lies on the edge and true is printed; compared unrounded it would fall just
     * outside.
     */
    public static void main(String[] args) {
        MapPoint leftup = new MapPoint(116.34296, 39.94324);
        MapPoint rightdown = new MapPoint(116.3526, 39.93665);
        MapPoint point = new MapPoint(116.34295514, 39.94109493);
        AreaSearchPara as = new AreaSearchPara(leftup, rightdown);
        System.out.println(as.isInArea(point));

    }

}
