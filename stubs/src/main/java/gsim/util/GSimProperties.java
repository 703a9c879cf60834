/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.util;

import java.util.HashMap;

/** Settings of a model run, by the key constants below (also the keys of conf/remote.properties). */
public class GSimProperties extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	public static final String ACTION_POLICY = "ACTION_POLICY";
	public static final String DB_CONNECTIONPOOL = "DB_CONNECTIONPOOL";
	public static final String DB_HOST = "DB_HOST";
	public static final String DB_MANAGER = "DB_MANAGER";
	public static final String DB_NAME = "DB_NAME";
	public static final String DB_PASSWORD = "DB_PASSWORD";
	public static final String DB_USER = "DB_USER";
	public static final String ENV_DELEGATES = "ENV_DELEGATES";
	public static final String JNDICONTEXT = "JNDICONTEXT";
	public static final String PARTITION_SIZE = "PARTITION_SIZE";

	public enum POLICY {
		SERIAL
	}
}
