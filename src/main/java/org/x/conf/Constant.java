/*
 * Names of the local database tables for dialogues, informs and calls.
 */
package org.x.conf;

public class Constant {
    public static final String TABLE_DIALOGUE = "dialogue";
    public static final String TABLE_INFORM = "inform";
    public static final String TABLE_CALL = "call";
}
