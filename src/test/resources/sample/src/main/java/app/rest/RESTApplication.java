/*
 * Sets the base path api/rest, which the tests expect in front of UserREST's path.
 */
package app.rest;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/api/rest")
public class RESTApplication {
}
