/*
 * resolveRestServices is expected to give this controller the service api/users, with only the GET
 * method byName and not the POST method post.
 */
package app.rest;

import app.entity.User;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/api/users")
public class UserController {

	@RequestMapping(value = "/byName", method = RequestMethod.GET)
	public User byName(String name) {
		return null;
	}

	@RequestMapping(value = "/save", method = RequestMethod.POST)
	public User post(User user) {
		return user;
	}
}
