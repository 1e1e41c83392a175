/*
 * Feeds the bubble scroller the section names and weights from the sorted section list, and maps a
 * flat list position back to its section.
 */
package org.x.core;

import cdflynn.android.library.scroller.SectionScrollAdapter;

import java.util.List;

import org.x.entry.SectionEntry;

public class CountryIndexAdapter implements SectionScrollAdapter {

    private List<SectionEntry> mSections;

    public CountryIndexAdapter(List<SectionEntry> pSectionEntries) {
        this.mSections = pSectionEntries;
    }

    public int getSectionCount() {
        return mSections.size();
    }

    public String getSectionTitle(int pPosition) {
        return mSections.get(pPosition).name;
    }

    /**
     * The weight is the item count, so empty sections get weight 0.
     */
    public int getSectionWeight(int pPosition) {
        return mSections.get(pPosition).items.size();
    }

    /**
     * Returns the first section whose end, index plus size, exceeds the position; with sections at
     * 0 holding 3 items and at 3 holding 2, position 4 gives section 1. Positions past every end
     * give the last section.
     */
    public int sectionFromPosition(int positionIndex) {
        for (int i = 0 ; i < mSections.size(); i++) {
            SectionEntry s = mSections.get(i);
            int range = s.index + s.items.size();
            if(positionIndex < range) {
                return i;
            }
        }
        return (mSections.size() - 1);
    }
}
