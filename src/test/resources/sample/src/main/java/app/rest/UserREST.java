/*
 * JAX-RS service of User whose path users is expected as api/rest/users, with the methods list and
 * find.
 */
package app.rest;

import app.entity.User;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("users")
public class UserREST implements RESTService<User> {

	@GET
	public User[] list() {
		return null;
	}

	@GET
	@Path("/find")
	public User find(String id) {
		return null;
	}
}
