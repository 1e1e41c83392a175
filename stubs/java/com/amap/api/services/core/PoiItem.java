// Stands in for AMap search's place (point of interest); the stand-in's places are PoiItem.PLACES, a small data set.
package com.amap.api.services.core;

public class PoiItem {
	public static final PoiItem[] PLACES = {
			new PoiItem(39.908692, 116.397477, "天安门", "北京市东城区东长安街"),
			new PoiItem(39.916345, 116.397155, "故宫博物院", "北京市东城区景山前街4号"),
			new PoiItem(39.905067, 116.401216, "中国国家博物馆", "北京市东城区东长安街16号"),
			new PoiItem(39.914412, 116.410887, "王府井百货大楼", "北京市东城区王府井大街255号"),
			new PoiItem(39.896950, 116.397760, "前门大街", "北京市东城区前门大街"),
			new PoiItem(31.240018, 121.490317, "外滩", "上海市黄浦区中山东一路"),
			new PoiItem(31.239703, 121.499755, "东方明珠", "上海市浦东新区世纪大道1号"),
			new PoiItem(31.236800, 121.479650, "南京路步行街", "上海市黄浦区南京东路"),
	};
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	/**
	 * Private here; the vendor's public constructor takes an id, a LatLonPoint, a title and a
	 * snippet.
	 */
	private PoiItem(double latitude, double longitude, String title, String snippet) {
		this.point = new LatLonPoint(latitude, longitude);
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
