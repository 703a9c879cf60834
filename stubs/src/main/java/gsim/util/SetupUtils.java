/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.util;

import java.util.Hashtable;

public class SetupUtils {

	/** An empty naming context (JNDICONTEXT) that callers may fill. */
	public static GSimProperties createDefaultClientModelProperties() {
		GSimProperties properties = new GSimProperties();
		properties.put(GSimProperties.JNDICONTEXT, new Hashtable<String, String>());
		return properties;
	}

	/** As the client properties, with the data source's name as DB_CONNECTIONPOOL. */
	public static GSimProperties createDefaultServerModelProperties(String dataSource) {
		GSimProperties properties = createDefaultClientModelProperties();
		properties.put(GSimProperties.DB_CONNECTIONPOOL, dataSource);
		return properties;
	}
}
