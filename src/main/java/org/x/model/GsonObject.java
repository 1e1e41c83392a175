/*
 * Empty class with no fields or methods of its own.
 */
package org.x.model;

public class GsonObject {
}
