/*
 * Values the annotations use; OBJECT is the default for a parameter's type.
 */
package cronapi;

public enum ObjectType {
	VOID, STRING, OBJECT
}
