package app;

public class Person extends Base {
	private String name;
	int age;
	public String nick;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}
}
