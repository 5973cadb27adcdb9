/*
 * Declares an annotation whose single value element holds a required string.
 */
package javax.ws.rs;

public @interface ApplicationPath {
	String value();
}
