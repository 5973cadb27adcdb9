/*
 * Lists the two constants that RequestMapping's method element accepts.
 */
package org.springframework.web.bind.annotation;

public enum RequestMethod {
	GET, POST
}
