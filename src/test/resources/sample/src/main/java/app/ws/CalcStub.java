/*
 * infoFromStubWebService is expected to list only add, to describe the nested Add and Detail
 * through their setters, and to skip startadd and the private helper.
 */
package app.ws;

public class CalcStub {
	public CalcStub(String endpoint) {
	}

	private static int getUniqueSuffix() {
		return 0;
	}

	public AddResponse add(Add add) {
		return null;
	}

	public void startadd(Add add) {
	}

	public static class Add {
		public void setA(int a) {
		}

		public void setDetail(Detail detail) {
		}

		public int getA() {
			return 0;
		}
	}

	public static class Detail {
		public void setNote(java.lang.String note) {
		}
	}

	public static class AddResponse {
	}
}
