// Stands in for AMap's place search (the vendor's servers): searches PoiItem.PLACES for titles holding the keyword,
// within the bound (sorted by distance if asked), and reports the asked page (from 1) on the main thread, code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The search runs on the calling thread against PoiItem.PLACES, where AMap's search goes to its
 * servers; only the report waits for the main thread.
 */
public class PoiSearch {
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemSearched(PoiItem item, int code);
	}

	public static class Query {
		private final String keyword;
		private int pageNum = 1;
		private int pageSize = 20;

		/**
		 * Category and city are dropped here, while AMap's query uses them to narrow the search.
		 */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
			this.distanceSort = distanceSort;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<>();
		for (PoiItem item : PoiItem.PLACES)
			if (item.getTitle().contains(query.keyword) && (bound == null || bound.center.distanceTo(item.getLatLonPoint()) <= bound.radius))
				found.add(item);
		if (bound != null && bound.distanceSort)
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Double.compare(bound.center.distanceTo(a.getLatLonPoint()), bound.center.distanceTo(b.getLatLonPoint()));
				}
			});
		int from = Math.min((query.pageNum - 1) * query.pageSize, found.size());
		final PoiResult result = new PoiResult(query, new ArrayList<>(found.subList(from, Math.min(from + query.pageSize, found.size()))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(result, 1000);
			}
		});
	}
}
