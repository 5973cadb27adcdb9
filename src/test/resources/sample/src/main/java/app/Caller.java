/*
 * Calls Greeter.hello and imports CalcStub, so method and package renames touch it.
 */
package app;

import app.ws.CalcStub;

public class Caller {
	private CalcStub stub;

	public String call() {
		return new Greeter().hello("world");
	}
}
