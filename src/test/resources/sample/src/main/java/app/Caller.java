package app;

public class Caller {
	public String call() {
		return new Greeter().hello("world");
	}
}
