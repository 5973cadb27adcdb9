/*
 * Annotation that the Cronapi tests read from Text.java. Its string members default to empty, and
 * returnType defaults to VOID.
 */
package cronapi;

public @interface CronapiMetaData {
	String type() default "";

	String name() default "";

	String description() default "";

	String categoryName() default "";

	String platform() default "";

	ObjectType returnType() default ObjectType.VOID;
}
