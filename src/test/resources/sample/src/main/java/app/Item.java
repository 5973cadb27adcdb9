/*
 * Holds a nested builder and an accessor named without get, for the object-field and nested-class
 * rename tests.
 */
package app;

public class Item {
	private String name;

	public String name() {
		return name;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		public Builder name(String name) {
			return this;
		}

		public Item build() {
			return new Item();
		}
	}
}
