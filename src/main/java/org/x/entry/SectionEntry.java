/*
 * Holds a named section with an index and a list of BasicDBObject items copied from a BasicDBList.
 */
package org.x.entry;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.List;

public class SectionEntry {

    public String name;

    public int index = 0;

    public List<BasicDBObject> items = new ArrayList<>();

    /**
     * Appends in list order; an element that is not a BasicDBObject throws ClassCastException,
     * leaving earlier elements already added.
     */
    public void addAll(BasicDBList lst) {
        for (int i = 0; i < lst.size(); i++) {
            items.add((BasicDBObject) lst.get(i));
        }
    }
}
