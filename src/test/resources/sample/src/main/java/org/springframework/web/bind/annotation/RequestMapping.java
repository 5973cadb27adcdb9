/*
 * Declares an annotation whose value and method arrays both default to empty, so either can be
 * left out.
 */
package org.springframework.web.bind.annotation;

public @interface RequestMapping {
	String[] value() default {};

	RequestMethod[] method() default {};
}
