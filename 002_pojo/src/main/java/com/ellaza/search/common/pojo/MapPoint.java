/*
 * Holds a longitude/latitude pair with a type and a range, and offers in-place arithmetic, planar
 * distance and string forms. Type defaults to 0, which equals TYPE_PRECISE.
 */
package com.ellaza.search.common.pojo;

import java.io.Serializable;

public class MapPoint implements Serializable{
	private static final long serialVersionUID = 6580789296541004032L;

	public static final int TYPE_PRECISE     = 0;
	public static final int TYPE_DISTRICT    = 1;
	public static final int TYPE_VILLAGE     = 2;
	public static final int TYPE_CAMPUS      = 3;
	public static final int TYPE_BRIDGE      = 4;
	public static final int TYPE_CLUSTER     = 5;
	public static final int TYPE_OTHERS      = 6;
	public static final int TYPE_ROAD        = 7;
	
	private double dLat;
	private double dLon;
	private int iType; 
	private double dRange;
	
	public MapPoint()
	{
		this(0,0);
	}
	public MapPoint(MapPoint pt)
	{
		// Copies only the coordinates; the copy's type and range stay 0.
		this(pt.dLon, pt.dLat);
	}
	/**
	 * Longitude comes first here, the reverse of the field order.
	 */
	public MapPoint(double dLon, double dLat)
	{
		this.dLon = dLon;
		this.dLat = dLat;
	}
	public double getLat()
	{
		return dLat;
	}
	public void setLat(double dLat)
	{
		this.dLat = dLat;
	}
	public double getLon()
	{
		return dLon;
	}
	public void setLon(double dLon)
	{
		this.dLon = dLon;
	}	
	private int getType()
	{
		return iType;
	}
	private boolean isPrecise()
	{
		return (iType == TYPE_PRECISE);
	}
	public MapPoint setType(int iType)
	{
		this.iType = iType;
		return this;
	}
	/**
	 * Subtracts in place and returns this, so the caller's point is changed and no new point is
	 * made.
	 */
	public MapPoint diff(MapPoint pt)
	{
		dLat -= pt.dLat;
		dLon -= pt.dLon;
		return this;
	}
	private MapPoint add(MapPoint pt)
	{
		dLat += pt.dLat;
		dLon += pt.dLon;
		return this;
	}
	
	/**
	 * Straight-line distance over the raw coordinate values: (3,4) to (0,0) gives 5.
	 */
	public double distance(MapPoint pt)
	{
		double diffLat = dLat - pt.dLat;
		double diffLon = dLon - pt.dLon;
		return Math.sqrt(diffLat*diffLat + diffLon*diffLon);
	}
	public double getRange()
	{
		return dRange;
	}
	public MapPoint setRange(double dRange)
	{
		this.dRange = dRange;
		return this;
	}
	public boolean isValid()
	{
		// Only the exact point (0,0) is invalid, so a point made with the no-argument constructor
		// is invalid.
		return dLat != 0 || dLon != 0;
	}
	public String toString()
	{
		// Truncates each value toward zero at six decimals: 116.1234567 becomes 116123456 and then
		// 116.123456.
		return ((int)(dLon*1000000))/1000000.0 + "," + ((int)(dLat*1000000))/1000000.0;
	}
	public String toQueryString()
	{
		return "%LL= "+dLon+","+dLat;
	}

	/**
	 * An invalid point yields "0","0"; a valid point uses full double formatting, unlike toString.
	 */
	public String[] getPoint()
	{
		if(isValid())
		{
			return new String[]{dLon+"", dLat+""};
		}
		return new String[]{"0", "0"};
	}
	
	public String getLonLat(){
		if(isValid()){
			return dLon+","+dLat;
		}
		return "0,0";
	}
}
