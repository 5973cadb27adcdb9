/*
 * Declares a marker annotation with no members and no explicit retention.
 */
package javax.ws.rs;

public @interface GET {
}
