/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.engine.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/** Connections to a PostgreSQL database by host and name. */
public class DatabaseManagerPostgres {
	private static final Logger logger = Logger.getLogger(DatabaseManagerPostgres.class);
	private static final DatabaseManagerPostgres instance = new DatabaseManagerPostgres();

	static {
		try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			logger.error("PostgreSQL driver missing", e);
		}
	}

	public static DatabaseManagerPostgres getInstance() {
		return instance;
	}

	public Connection getConnection(String host, String database, String user, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + host + "/" + database, user, password);
	}

	public void releaseConnection(String host, Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			logger.error("Error", e);
		}
	}
}
