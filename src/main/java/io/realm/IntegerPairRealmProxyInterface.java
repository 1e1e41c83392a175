/*
 * Realm proxy accessors for an integer key paired with a string value.
 */
package io.realm;

public interface IntegerPairRealmProxyInterface {
    public int realmGet$key();
    public String realmGet$value();
    public void realmSet$key(int value);
    public void realmSet$value(String value);
}
