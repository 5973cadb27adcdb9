package app;

public class Caller {
	private app.ws.CalcStub stub;

	public String call() {
		return new Greeter().hello("world");
	}
}
