/*
 * Annotation for Cronapi parameters, whose type is OBJECT when it is not given.
 */
package cronapi;

public @interface ParamMetaData {
	String description() default "";

	ObjectType type() default ObjectType.OBJECT;
}
