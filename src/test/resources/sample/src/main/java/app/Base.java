/*
 * Superclass of Person that supplies an inherited id with get and set methods.
 */
package app;

public class Base {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
