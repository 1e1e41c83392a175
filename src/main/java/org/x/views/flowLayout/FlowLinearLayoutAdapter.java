package org.x.views.flowLayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface definition for an adapter that describes data to be shown in a
 * flow layout.
 * 
 *
 */
public interface FlowLinearLayoutAdapter {
    /**
     * How many items are in the data set represented by this Adapter.
     * 
     * @return Count of adapter items.
     */
    int getCount();

    /**
     * Inflates the view for the given position in the dataSet
     * 
     * @return A new View instance
     */
    View getView(ViewGroup parent, int position);
}
