/*
 * Realm proxy accessors for a search record: a string id, title, categroy, query and source, plus
 * a long timestamp, each with getter and setter.
 */
package io.realm;

public interface SearchRecordRealmProxyInterface {
	public String realmGet$id();
	public void realmSet$id(String id);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$categroy();
    public void realmSet$categroy(String value);
    public String realmGet$query();
    public void realmSet$query(String value);
    public String realmGet$source();
    public void realmSet$source(String value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
