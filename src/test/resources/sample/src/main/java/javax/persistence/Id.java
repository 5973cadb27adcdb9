/*
 * Declares a marker annotation with no members; without @Retention it keeps the default class-file
 * retention.
 */
package javax.persistence;

public @interface Id {
}
