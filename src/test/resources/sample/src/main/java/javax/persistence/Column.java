/*
 * JPA-style Column annotation where nullable is true when it is not given.
 */
package javax.persistence;

public @interface Column {
	boolean nullable() default true;
}
