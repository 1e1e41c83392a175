/*
 * Holds the key string used for the device IMEI field.
 */
package org.x.conf;

public class Fields {
    public static final String IMEI = "imei";
}
