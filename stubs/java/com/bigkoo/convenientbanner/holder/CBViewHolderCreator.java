// Stand-in for ConvenientBanner's CBViewHolderCreator (bigkoo): a new Holder for each page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T extends Holder> {
	T createHolder();
}
