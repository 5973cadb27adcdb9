/*
 * Interface whose type argument gives the entity of a REST service.
 */
package app.rest;

public interface RESTService<T> {
}
