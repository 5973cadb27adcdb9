/*
 * Checks the commands that read the sample project's model: classpath and classloader, fields and
 * bean properties, web-service stubs, JPA entities and REST services, and when their caches are
 * emptied. Each test imports a fresh copy through Equinox.sample and compares the JSON reply with
 * fixed strings or substrings. Some commands take the id sample-app and others the project name
 * sampleapp.
 */
package io.briletix.java.commands.plugin;

import static io.briletix.java.commands.plugin.Equinox.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ProjectModelTest {

	@Test
	void classpathClassloaderAndOData() throws Exception {
		Path project = Equinox.sample();
		String classpath = run("briletix.classpath", "sample-app").toString();
		// The source folder comes first, as a workspace path under /sampleapp, and the JRE appears
		// through jrt-fs.jar.
		assertTrue(classpath.startsWith("[\"/sampleapp/src/main/java\",") && classpath.contains("jrt-fs.jar"), classpath);
		assertTrue(run("briletix.classloader", "sampleapp").toString().contains(project.resolve("target/classes").toString()));
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		assertEquals("{}", run("briletix.odata", "sample-app").toString());
		// odata must leave the thread's context class loader as it found it.
		assertSame(before, Thread.currentThread().getContextClassLoader());
	}

	@Test
	void fieldsFromClass() throws Exception {
		Equinox.sample();
		// Fields are expected in Person's declaration order (name, age, nick, active), without the
		// inherited id.
		JsonArray fields = run("briletix.fieldsFromClass", "sampleapp", "src/main/java/app/Person.java").getAsJsonArray();
		assertEquals("{\"name\":\"name\",\"type\":\"String\",\"typeSignature\":\"QString;\",\"accessModify\":\"private\","
				+ "\"setterName\":\"setName\",\"getterName\":\"getName\",\"hasSetterName\":true,\"hasGetterName\":true}",
				fields.get(0).toString());
		// age has package access, shown as an empty string, and only getAge exists, so it has a
		// getter but no setter.
		assertEquals("\"\" false true", fields.get(1).getAsJsonObject().get("accessModify") + " "
				+ fields.get(1).getAsJsonObject().get("hasSetterName") + " " + fields.get(1).getAsJsonObject().get("hasGetterName"));
		// nick is public and has neither a setter nor a getter.
		assertEquals("public false false", fields.get(2).getAsJsonObject().get("accessModify").getAsString() + " "
				+ fields.get(2).getAsJsonObject().get("hasSetterName") + " " + fields.get(2).getAsJsonObject().get("hasGetterName"));
		// A boolean field's getter is expected under the is prefix, so active gives isActive.
		assertEquals("\"isActive\" true", fields.get(3).getAsJsonObject().get("getterName") + " " + fields.get(3).getAsJsonObject().get("hasGetterName"));
	}

	@Test
	void objectFieldsOfBeanBuilderAndUnknownClass() throws Exception {
		Equinox.sample();
		// Getter-backed properties carry the getter as realname, the public field nick carries its
		// own name, and the inherited id comes last.
		assertEquals("[{\"name\":\"name\",\"realname\":\"getName\",\"type\":\"String\"},"
				+ "{\"name\":\"nick\",\"realname\":\"nick\",\"type\":\"String\"},"
				+ "{\"name\":\"id\",\"realname\":\"getId\",\"type\":\"long\"}]", run("briletix.objectFields", "sampleapp", "app.Person").toString());
		// Item has no get methods, yet name is expected as one property whose realname is name.
		assertEquals("[{\"name\":\"name\",\"realname\":\"name\",\"type\":\"String\"}]", run("briletix.objectFields", "sampleapp", "app.Item").toString());
		// An unknown class gives an empty array rather than an error.
		assertEquals("[]", run("briletix.objectFields", "sampleapp", "app.Nothing").toString());
	}

	@Test
	void infoFromStubWebService() throws Exception {
		Equinox.sample();
		JsonObject info = run("briletix.infoFromStubWebService", "sampleapp", "src/main/java/app/ws/CalcStub.java").getAsJsonObject();
		assertEquals("app.ws.CalcStub", info.get("stubClass").getAsString());
		// Only add is listed; startadd, getA and the private getUniqueSuffix are not. Object
		// parameters are described through their setters, one level inside another, with numbered
		// names such as add0 and detail1. The int setter parameter is expected as
		// java.lang.Integer.
		assertEquals("[{\"methodName\":\"add\",\"returnType\":\"app.ws.CalcStub.AddResponse\",\"parameters\":[{\"isObject\":true,"
				+ "\"type\":\"app.ws.CalcStub.Add\",\"name\":\"add0\",\"methods\":[{\"methodName\":\"setA\",\"returnType\":\"V\","
				+ "\"parameters\":[{\"isObject\":false,\"type\":\"java.lang.Integer\",\"name\":\"a\"}]},{\"methodName\":\"setDetail\","
				+ "\"returnType\":\"V\",\"parameters\":[{\"isObject\":true,\"type\":\"app.ws.CalcStub.Detail\",\"name\":\"detail1\","
				+ "\"methods\":[{\"methodName\":\"setNote\",\"returnType\":\"V\",\"parameters\":[{\"isObject\":false,"
				+ "\"type\":\"java.lang.String\",\"name\":\"note\"}]}],\"hasArgumentsInConstructor\":false}]}],"
				+ "\"hasArgumentsInConstructor\":false}]}]", info.get("methods").toString());
	}

	/**
	 * User's fields as both commands report them: serialVersionUID and limit are absent, id is the
	 * key, and only email is nullable.
	 */
	private static final String USER_FIELDS = "[{\"name\":\"id\",\"type\":\"String\",\"nullable\":false,\"key\":true},"
			+ "{\"name\":\"name\",\"type\":\"String\",\"nullable\":false,\"key\":false},"
			+ "{\"name\":\"email\",\"type\":\"String\",\"nullable\":true,\"key\":false}]";

	@Test
	void entitiesAndRestServices() throws Exception {
		Equinox.sample();
		Equinox.empty("other");
		// Only User is found, located by its path relative to the project.
		assertEquals("[{\"name\":\"User\",\"namespace\":\"app.entity.User\",\"location\":\"src/main/java/app/entity/User.java\",\"fields\":"
				+ USER_FIELDS + "}]", run("briletix.listProjectEntities", "sampleapp").toString());
		// UserREST's path users is joined under the application path api/rest. UserController
		// gives api/users with only its GET mapping byName, and both services carry User's fields.
		assertEquals("{\"elems\":[{\"fields\":" + USER_FIELDS + ",\"methods\":[{\"name\":\"list\",\"params\":[]},"
				+ "{\"name\":\"find\",\"params\":[{\"name\":\"id\",\"type\":\"String\"}]}],\"service\":\"api/rest/users\"},"
				+ "{\"fields\":" + USER_FIELDS + ",\"methods\":[{\"name\":\"byName\",\"params\":[{\"name\":\"name\",\"type\":\"String\"}]}],"
				+ "\"service\":\"api/users\"}]}", run("briletix.resolveRestServices", "sampleapp").toString());
		// The project with no sources gives an empty array and an empty elems list.
		assertEquals("[] {\"elems\":[]}", run("briletix.listProjectEntities", "other") + " " + run("briletix.resolveRestServices", "other"));
	}

	@Test
	void cachesAreEmptiedAfterABuildAndByClearCache() throws Exception {
		Path project = Equinox.sample();
		run("briletix.listProjectEntities", "sampleapp");
		run("briletix.resolveRestServices", "sampleapp");
		// A new entity and REST service are written after both caches were filled. Loading the
		// project builds it, and the build must empty the caches so that both new classes show up.
		Equinox.write(project.resolve("src/main/java/app/entity/Order.java"),
				"package app.entity;\n\n@javax.persistence.Entity\npublic class Order {\n\tprivate int id;\n}\n");
		Equinox.write(project.resolve("src/main/java/app/rest/OrderREST.java"), "package app.rest;\n\nimport app.entity.Order;\n"
				+ "import javax.ws.rs.Path;\n\n@Path(\"orders\")\npublic class OrderREST implements RESTService<Order> {\n}\n");
		Equinox.load(project);
		assertTrue(run("briletix.listProjectEntities", "sampleapp").toString().contains("app.entity.Order"));
		assertTrue(run("briletix.resolveRestServices", "sampleapp").toString().contains("api/rest/orders"));
		// The second entity is in another package; clearCache runs before the listing that expects
		// Invoice.
		Equinox.write(project.resolve("src/main/java/app/model/Invoice.java"),
				"package app.model;\n\n@javax.persistence.Entity\npublic class Invoice {\n}\n");
		Equinox.load(project);
		run("briletix.clearCache");
		assertTrue(run("briletix.listProjectEntities", "sampleapp").toString().contains("app.model.Invoice"));
	}
}
