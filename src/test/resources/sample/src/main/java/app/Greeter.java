/*
 * Its field, method and parameter are what the rename tests change.
 */
package app;

public class Greeter {
	private String greeting = "Hello";

	public String hello(String who) {
		return greeting + " " + who;
	}
}
