/*
 * Chooses one DatabaseManager when the class loads and returns that same object from getInstance.
 */
package models.results.common;

public class DatabaseFactory
{
    private static DatabaseManager instance;
    
    static
    {
        String db = System.getProperty("db");
        System.out.println(">>>>>>DB>>>>>" + db);
        // Case is ignored, so hsql also selects HSQL; an unset or any other value selects
        // Postgres.
        if (db != null && db.equalsIgnoreCase("HSQL"))
            instance = new DatabaseManagerHSQL();
        else //default option
            instance = new DatabaseManagerPostgres();
            
    }
        
    public static DatabaseManager getInstance()
    {
        return instance;        
    }
}
