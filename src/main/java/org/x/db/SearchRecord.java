/*
 * Holds one stored search entry: its category, the displayed title and the query, which Gson
 * serializes through these fields.
 */
package org.x.db;

public class SearchRecord {
    private String categroy;
    private String title;
    private String query;

    public SearchRecord(String categroy, String title, String query) {
        this.categroy = categroy;
        this.title = title;
        this.query = query;
    }

    public String getCategroy() {
        return categroy;
    }

    public String getTitle() {
        return title;
    }

    public String getQuery() {
        return query;
    }
}
