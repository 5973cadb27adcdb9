/*
 * Declares an annotation with one value string, which has no default and so must be given.
 */
package javax.ws.rs;

public @interface Path {
	String value();
}
