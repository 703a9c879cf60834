/*
 * Opens JDBC connections to an HSQLDB server on the local host. The driver class is loaded once
 * when the class loads, and getInstance creates one shared instance on first use and returns it
 * afterwards.
 */
package models.results.common;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class DatabaseManagerHSQL implements DatabaseManager
{
    private static Logger logger = Logger.getLogger(DatabaseManagerHSQL.class);
    
    private static final String HOST = "localhost";
    private static DatabaseManagerHSQL manager;
    
    static 
    {
        try 
        {
            System.out.println("|||||||||||||||||||||||");
            // A load failure is only printed, so later getConnection calls fail inside their own
            // catch and return null.
            Class.forName("org.hsqldb.jdbc.JDBCDriver");
        } catch (Exception e) 
        {
            System.out.println("|||||||||||ERROR: failed to load HSQLDB JDBC driver.");
            e.printStackTrace();
        }
    }
    
    public static DatabaseManagerHSQL getInstance()
    {
        if (manager == null)
            manager = new DatabaseManagerHSQL();
         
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
            connection = DriverManager.getConnection("jdbc:hsqldb:hsql://" + HOST + "/" + dbName, "sa", "");
        }
        catch (Exception e)
        {
            // The exception is logged and null is returned, so callers get null rather than an
            // exception.
            logger.error("Exception", e); 
        }
        return connection;
    }
}
