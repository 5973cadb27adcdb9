/*
 * Its fields cover private, package and public access and a boolean read through an is getter, and
 * it inherits id from Base.
 */
package app;

public class Person extends Base {
	private String name;
	int age = 0;
	public String nick;
	private boolean active;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public boolean isActive() {
		return active;
	}
}
