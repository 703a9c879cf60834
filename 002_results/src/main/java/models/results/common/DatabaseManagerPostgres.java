/*
 * Opens JDBC connections to PostgreSQL databases on the local host through one shared instance.
 * The driver class is loaded when the class is first loaded, and `getConnection` reports any
 * failure by logging it and returning null rather than throwing.
 */
package models.results.common;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class DatabaseManagerPostgres implements DatabaseManager
{
    private static Logger logger = Logger.getLogger(DatabaseManagerPostgres.class);
    
    private static final String HOST = "localhost";
    /**
     * Set by the first `getInstance` call and returned by every later one.
     */
    private static DatabaseManagerPostgres manager;
    
    /**
     * Loads the PostgreSQL driver class once per class load; a failure is only printed, not rethrown.
     */
    static 
    {
        try 
        {
            Class.forName("org.postgresql.Driver");
        } catch (Exception e) 
        {
            System.out.println("|||||||||||ERROR: failed to load PostgreSQL JDBC driver.");
            e.printStackTrace();
        }
    }
    
    public static DatabaseManagerPostgres getInstance()
    {
        if (manager == null)
            manager = new DatabaseManagerPostgres();
         
        return manager;        
    }
    
    /*
     * (non-Javadoc)
     * @see models.results.common.DatabaseManager#getConnection(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Connection getConnection(String dbName, String username, String password)
    {
        Connection connection = null;
        try
        {
            connection = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + dbName, username, password);
        }
        catch (Exception e)
        {
            // The exception is swallowed here, so callers get null and must check for it.
            logger.error("Exception", e); 
        }
        return connection;
    }
}
