/*
 * The entity tests expect id, name and email from this class, but not the static serialVersionUID
 * or the unannotated limit.
 */
package app.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class User {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	@Column(nullable = false)
	private String name;

	@Column(nullable = true)
	private String email;

	private int limit;
}
