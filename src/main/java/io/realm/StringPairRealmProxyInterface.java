/*
 * Realm proxy accessors for a pair whose key and value are both strings.
 */
package io.realm;

public interface StringPairRealmProxyInterface {
    public String realmGet$key();
    public String realmGet$value();
    public void realmSet$key(String value);
    public void realmSet$value(String value);
}
