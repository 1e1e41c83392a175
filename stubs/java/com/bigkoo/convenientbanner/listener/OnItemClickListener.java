// Stand-in for ConvenientBanner's OnItemClickListener (bigkoo): hears which page was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
	void onItemClick(int position);
}
