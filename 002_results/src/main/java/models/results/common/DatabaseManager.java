package models.results.common;

import java.sql.Connection;

public interface DatabaseManager
{
    /**
     * Opens a connection to the named database on this machine, or returns null if it cannot be opened.
     */
    public Connection getConnection(String dbName, String username, String password);
}
