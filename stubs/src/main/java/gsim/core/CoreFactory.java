/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core;

import org.apache.log4j.Logger;

/** Creates cores; "local" and "remote" both run here, in this process (no remote servers exist). */
public class CoreFactory {
	private static final Logger logger = Logger.getLogger(CoreFactory.class);
	private static final CoreFactory instance = new CoreFactory();
	private static String mode = "local";

	public static CoreFactory getInstance() {
		return instance;
	}

	public static void setTransportationMode(String transportationMode) {
		mode = transportationMode;
	}

	public Core createCore() {
		logger.debug("Core for transportation mode " + mode + ", running in this process");
		return new Core();
	}
}
