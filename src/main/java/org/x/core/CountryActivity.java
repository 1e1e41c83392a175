/*
 * Shows a country picker: a list of countries grouped into named sections, with a bubble scroller
 * index beside it. initData parses country.json into sections, sorts them by name and flattens
 * them into one item list, recording where each section starts; CountryAdapter draws the flat list
 * and CountryIndexAdapter maps between sections and positions. Tapping the index scrolls the list,
 * scrolling the list moves the highlight, and tapping a country returns its zone phone and name as
 * the activity result.
 */
package org.x.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cdflynn.android.library.scroller.BubbleScroller;
import cdflynn.android.library.scroller.ScrollerListener;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.x.conf.Const;
import org.x.entry.SectionEntry;
import org.x.intf.OnItemClickListener;
import org.x.login.RegisterMobileActivity;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;

public class CountryActivity extends BaseActivity implements OnItemClickListener {

    private List<SectionEntry> sections = new ArrayList<SectionEntry>();
    private List<BasicDBObject> items   = new ArrayList<BasicDBObject>();
    private CountryIndexAdapter mIndexAdapter;
    private CountryAdapter      mCountryAdapter;
    private Views mViews;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set before every scroll this class starts, so the next onScrolled call is skipped instead of
     * moving the highlight; starting as true also skips the first call after the list is laid out.
     */
    private boolean             mProgrammaticScroll = true;
    private final ScrollerListener mScrollerListener = new ScrollerListener(){

        @Override
        public void onSectionClicked(int pSectionPosition) {
            mProgrammaticScroll = true;
            // A section's index is the flat position of its first item, set in initData.
            mViews.recycler.scrollToPosition(sections.get(pSectionPosition).index);
        }

        @Override
        public void onScrollPositionChanged(float pPositionPercent, int pSectionPosition) {
            mProgrammaticScroll = true;
            mViews.recycler.scrollToPosition(sections.get(pSectionPosition).index);
        }
    };

    protected int getContentView() {
        return R.layout.activity_country;
    }

    protected void initView() {
        mViews = new Views(this);
    }

    protected void initData() {
        header.setTitle("选择国家");
        header.disable(Const.HeaderOption.filter).disable(Const.HeaderOption.plus);

        // Nothing is shown when the file is missing or empty; the adapters are only created inside
        // this branch.
        String content = Util.readFileContent(this, "country.json");
        if (!StringUtils.isEmpty(content)) {
            // The file is expected to hold one object whose keys are section names and whose
            // values are arrays of country objects.
            BasicDBObject oMap = (BasicDBObject) JSON.parse(content);
            Iterator<Map.Entry<String, Object>> i = oMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Object> oEntry = i.next();
                SectionEntry o = new SectionEntry();
                o.name = oEntry.getKey();
                o.addAll((BasicDBList) oEntry.getValue());
                sections.add(o);
            }
            // Map order is not relied on: sections are sorted with String.compareTo, which orders
            // by character code, so "B" comes before "a".
            Collections.sort(sections, new Comparator<SectionEntry>() {
                @Override
                public int compare(SectionEntry o1, SectionEntry o2) {
                    return o1.name.compareTo(o2.name);
                }
            });
            // Flattens sections into items; each section's index is the item count before it, so
            // sections of 3 and 2 items get indexes 0 and 3. Empty sections are skipped and get no
            // index here but stay in the section list.
            for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
                SectionEntry o = sections.get(sectionIndex);
                if (o.items.size() == 0) {
                    continue;
                }
                o.index = items.size();
                // Marks the section's first country in place so CountryAdapter shows the section
                // title only on that row.
                o.items.get(0).append("isFirst", true);
                items.addAll(o.items);
            }

            mIndexAdapter = new CountryIndexAdapter(sections);
            mCountryAdapter = new CountryAdapter(this, items);
            // Clicks come back to onItemClick with the flat position.
            mCountryAdapter.itemClickListener = this;

            mLayoutManager = new LinearLayoutManager(this);
            mViews.scroller.setScrollerListener(mScrollerListener);
            mViews.scroller.setSectionScrollAdapter(mIndexAdapter);
            mViews.recycler.setLayoutManager(mLayoutManager);
            mViews.recycler.setAdapter(mCountryAdapter);
            // Highlights the first section before any scroll happens.
            mViews.scroller.showSectionHighlight(0);

            mViews.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (mProgrammaticScroll) {
                        mProgrammaticScroll = false;
                    } else {
                        // The top fully visible row picks the section; RecyclerView reports -1
                        // when no row is fully visible, and sectionFromPosition then returns the
                        // first section whose end exceeds it.
                        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        Log.e("onScroll", "position=" + position);
                        mViews.scroller.showSectionHighlight(mIndexAdapter.sectionFromPosition(position));
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View pV, int pPosition) {
        // pPosition is the flat index taken from the row's tag, the same indexing as items.
        BasicDBObject oItem = items.get(pPosition);
        if (oItem != null) {
            String zonePhone = oItem.getString("zone-phone");
            String name = oItem.getString("name");
            Intent intent = new Intent(this, RegisterMobileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("zonePhone", zonePhone);
            bundle.putString("name", name);
            intent.putExtras(bundle);
            // The result intent carries zonePhone and name as extras for the activity that started
            // this one for a result; its target class does not affect delivery.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Looks up the scroller and list once, after the layout has been set.
     */
    static class Views {
        BubbleScroller scroller;
        RecyclerView   recycler;
        Views(BaseActivity pActivity) {
            scroller = (BubbleScroller) pActivity.findViewById(R.id.bubble_scroller);
            recycler = (RecyclerView) pActivity.findViewById(R.id.recycler);
        }
    }
}
