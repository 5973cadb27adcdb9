/*
 * Cronapi functions read by the resolve tests: upper and log are expected with their {{...}} keys
 * translated, while hidden (type internal) and vibrate (platform M) are not expected.
 */
package app.functions;

import cronapi.CronapiMetaData;
import cronapi.ObjectType;
import cronapi.ParamMetaData;

/**
 * Its category key text must have a translation, since the missing-translations test never lists
 * it.
 */
@CronapiMetaData(categoryName = "{{text}}")
public class Text {

	@CronapiMetaData(type = "function", name = "{{upper}}", description = "Upper case", returnType = ObjectType.STRING)
	public static String upper(@ParamMetaData(description = "{{value}}", type = ObjectType.STRING) String value) {
		return value.toUpperCase();
	}

	@CronapiMetaData(type = "function")
	public static void log(Object message) {
	}

	@CronapiMetaData(type = "internal")
	public static void hidden() {
	}

	@CronapiMetaData(type = "function", platform = "M")
	public static void vibrate() {
	}
}
