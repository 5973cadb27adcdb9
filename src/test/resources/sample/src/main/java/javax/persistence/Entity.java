/*
 * Marker that the entity tests look for on classes.
 */
package javax.persistence;

public @interface Entity {
}
