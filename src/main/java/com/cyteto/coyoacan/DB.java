/*
 * Manages the app's SQLite database, which ships as an asset and is copied into the app's
 * databases folder the first time it is needed. open() drives the flow: createDataBase() either
 * copies the asset or, when the file already exists, opens it, adds any missing CONSTANTES rows,
 * rebuilds PERFIL_TARIFA and USUARIO when the stored VERSION is absent or differs from
 * Constantes.VERSION, and closes it again; open() then reopens the file read-write. The query
 * helpers all work on the shared myDataBase handle, so open() must run before them. Those helpers
 * catch their errors and report them through a log, a stack trace, a return value or a message.
 */
package com.cyteto.coyoacan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DB extends SQLiteOpenHelper {
	 
	//The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.cyteto.coyoacan/databases/";
 
    /**
     * Serves both as the database file name and as the asset name copied by copyDataBase, so the
     * two files must share this name.
     */
    private static String DB_NAME = "CiudadAlfa.sqlite";
 
    /**
     * Null until open() or insertarNuevasConstantes() assigns it; every helper below dereferences
     * it.
     */
    private SQLiteDatabase myDataBase = null; 
 
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DB(Context context) {
 
    	// Version 3 is passed, but onCreate and onUpgrade are empty, so schema changes come from
    	// comparing the stored VERSION constant instead.
    	super(context, DB_NAME, null, 3);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException
    {
    	// An existing file is upgraded in place; a missing one is replaced wholesale by the
    	// bundled asset.
    	boolean dbExist =  checkDataBase();
    	if (dbExist)
    	{
    		insertarNuevasConstantes();
    	}
    	else
    	{
    		//By calling this method and empty database will be created into the default system path
    		//of your application so we are gonna be able to overwrite that database with our database.
    		this.getReadableDatabase();
 
    		try {
 
    			copyDataBase();
 
    		} catch (IOException e) {
 
    			// Turns the checked exception into an Error, so callers cannot catch a failed copy
    			// as an IOException.
    			throw new Error(e.getMessage());
 
    		}
    	}
    }
    
    
    private void insertarNuevasConstantes()
    {
    	Log.d("DB", "Comienza a insertar constantes");
    	// Opens its own handle because this runs before open() has assigned myDataBase; the handle
    	// is closed again at the end.
    	myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	ContentValues nuevoRegistro = new ContentValues();
    	List<String[]> rowReturn = new ArrayList<String[]>();
    	
    	//REGION
		rowReturn = select("select * from constantes where nombconstante like 'REGION' ");
		
		// Each block follows the same pattern: an empty result, whether from no match or from a
		// query error swallowed by select(), inserts the row with a fixed CONSTANTE_ID. Only
		// VERSION gets a VALORCONSTANTE.
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "6");
        	nuevoRegistro.put("NOMBCONSTANTE", "REGION");
        	nuevoRegistro.put("DESCCONSTANTE", "Region del taximetro");
        	insert("CONSTANTES", nuevoRegistro);
    	}
		
		//TARIFA_BASE
		rowReturn = select("select * from constantes where nombconstante like 'TARIFA_BASE' ");
		
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "7");
        	nuevoRegistro.put("NOMBCONSTANTE", "TARIFA_BASE");
        	nuevoRegistro.put("DESCCONSTANTE", "Tarifa inicial para X Km");
        	insert("CONSTANTES", nuevoRegistro);
    	}
		
		//LONGITUD_TRAMO_INICIAL
		rowReturn = select("select * from constantes where nombconstante like 'LONGITUD_TRAMO_INICIAL' ");
		
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "8");
        	nuevoRegistro.put("NOMBCONSTANTE", "LONGITUD_TRAMO_INICIAL");
        	nuevoRegistro.put("DESCCONSTANTE", "Longitud del tramo inicial");
        	insert("CONSTANTES", nuevoRegistro);
    	}
		
		//TARIFA_NOCTURNA
		rowReturn = select("select * from constantes where nombconstante like 'TARIFA_NOCTURNA' ");
		
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "9");
        	nuevoRegistro.put("NOMBCONSTANTE", "TARIFA_NOCTURNA");
        	nuevoRegistro.put("DESCCONSTANTE", "Porc aumento tarifa nocturna");
        	insert("CONSTANTES", nuevoRegistro);
    	}
		
		//TARIFA_NOCTURNA_DINERO
		rowReturn = select("select * from constantes where nombconstante like 'TARIFA_NOCTURNA_DINERO' ");
		
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "10");
        	nuevoRegistro.put("NOMBCONSTANTE", "TARIFA_NOCTURNA_DINERO");
        	nuevoRegistro.put("DESCCONSTANTE", "Cant aumento tarifa nocturna");
        	insert("CONSTANTES", nuevoRegistro);
    	}
		
		//VERSION
		rowReturn = select("select * from constantes where nombconstante like 'VERSION' ");
		
		if ( rowReturn.isEmpty() )
    	{
			// actualizarPerfiles drops USUARIO, so actualizarUsuario must run after it to recreate
			// that table.
			actualizarPerfiles();
			actualizarUsuario();
			
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "11");
        	nuevoRegistro.put("NOMBCONSTANTE", "VERSION");
        	nuevoRegistro.put("DESCCONSTANTE", " Version de la aplicacion");
        	nuevoRegistro.put("VALORCONSTANTE", Constantes.VERSION);
        	insert("CONSTANTES", nuevoRegistro);
        	Log.d("DB", "Comienza a insertar perfiles");
    	}
		else
		{
			Log.d("DB", "Comienza a actualizar perfiles");
			// VERSION already exists, so the tables are rebuilt only if its stored value differs
			// (see actualizarBD).
			actualizarBD();
		}
		
		//PERFIL
		rowReturn = select("select * from constantes where nombconstante like 'PERFIL' ");
		
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "12");
        	nuevoRegistro.put("NOMBCONSTANTE", "PERFIL");
        	nuevoRegistro.put("DESCCONSTANTE", "Perfil seleccionado");
        	insert("CONSTANTES", nuevoRegistro);
    	}
		
		//COSTO_UNIDAD
		rowReturn = select("select * from constantes where nombconstante like 'COSTO_UNIDAD' ");
		
		if ( rowReturn.isEmpty() )
    	{
    		nuevoRegistro.clear();
        	nuevoRegistro.put("CONSTANTE_ID", "13");
        	nuevoRegistro.put("NOMBCONSTANTE", "COSTO_UNIDAD");
        	nuevoRegistro.put("DESCCONSTANTE", "Costo de la unidad");
        	insert("CONSTANTES", nuevoRegistro);
    	}
    	
		// Nulled so that open() reopens a fresh handle after this method returns.
		if(myDataBase != null)
		{
			myDataBase.close();
			myDataBase = null;
		}
		
		super.close();
    }
    
    
    private void actualizarUsuario()
    {
    	try
		{
			// CREATE TABLE fails if USUARIO already exists; the error is logged and the
			// transaction ends without success, so nothing is committed.
			myDataBase.beginTransaction();
			
			myDataBase.execSQL("CREATE TABLE 'USUARIO' ('USUARIO_ID' INTEGER PRIMARY KEY  NOT NULL , 'USUARIO_CVE' VARCHAR, " +
					"'USUARIO_PASS' VARCHAR, 'ACTIVO' INTEGER);");
			
			myDataBase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("Error al insertar los perfiles: ", e.getMessage());
		}
		finally
		{
			myDataBase.endTransaction();
		}
    }
    
    
    private void actualizarBD()
    {
    	List<String[]> lista = new ArrayList<String[]>();
    	// Uses "=" rather than LIKE, so only an exact name match is read.
    	lista = select("select VALORCONSTANTE from constantes where nombconstante = 'VERSION'");
    	if(lista.size() > 0)
    	{
	    	// A null or empty stored version skips the rebuild. Only the stored side is trimmed: a
	    	// stored "2.0 " against a Constantes.VERSION of "2.0" counts as equal and changes
	    	// nothing.
	    	if(lista.get(0)[0] != null && !lista.get(0)[0].equals("") && 
	    			!lista.get(0)[0].trim().equals(Constantes.VERSION))
	    	{
	    		actualizarPerfiles();
	    		actualizarUsuario();
	    		actualizarVersion();
	    	}
    	}
    }
    
    
    private void actualizarPerfiles()
    {
    	try
		{
			// The drops, the create and all twenty inserts share one transaction, so any failure
			// rolls the whole rebuild back and leaves the old tables in place.
			myDataBase.beginTransaction();
			
			myDataBase.execSQL("DROP TABLE IF EXISTS 'USUARIO';");
			myDataBase.execSQL("DROP TABLE IF EXISTS 'PERFIL_TARIFA';");
			
			// Fourteen columns; each INSERT below supplies fourteen values by position, so this
			// column order must match them. Row 1, for example, sets CARGO_INICIAL 8.74,
			// CARGO_PARCIAL 1.07, COBRO_:X_SEG 45, COBRO_X_DIST 250 and PORC_TARIFA_NOCTURNA 20.
			myDataBase.execSQL("CREATE TABLE 'PERFIL_TARIFA' ('PERFIL_TARIFA_ID' NUMERIC PRIMARY KEY  NOT NULL  UNIQUE , " + 
					"'NOMBRE_PERFIL' VARCHAR NOT NULL , 'UNIDAD_MEDIDA' VARCHAR NOT NULL , 'CARGO_INICIAL' NUMERIC, " + 
					"'CARGO_PARCIAL' NUMERIC, 'COBRO_:X_SEG' NUMERIC, 'COBRO_X_DIST' NUMERIC, " + 
					"'PORC_TARIFA_NOCTURNA' NUMERIC, 'CANT_TARIFA_NOCTURNA' NUMERIC, 'TARIFA_BASE' NUMERIC," +
					" 'DIST_INICIAL' NUMERIC, 'COBRO_MINIMO' NUMERIC, 'COSTO_UNIDAD' NUMERIC, 'PAIS' VARCHAR);");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(1,'Cd. Mexico Taxi" +
					" Libre','metro',8.74,1.07,45,250,20,NULL,NULL,NULL,NULL,NULL,'MX');");
	
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(2,'Cd. Mexico Taxi" +
					" Sitio','metro',13.1,1.3,45,250,20,NULL,NULL,NULL,NULL,NULL,'MX');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(3,'Cd. Mexico Radio " +
					"Taxi','metro',27.3,1.84,45,250,20,NULL,NULL,NULL,NULL,NULL,'MX');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(4,'Bogota'," +
					"'metro',2000,78,30,100,NULL,1900,NULL,NULL,3900,78,'CO');");
	
			
			// The '' values land in NUMERIC columns; SQLite keeps an empty string as text rather
			// than converting it to a number or NULL.
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(5," +
					"'서울특별시 - Seoul Regular','metro','',100,35,142,20,NULL,3000,2000,NULL,NULL,'KO');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(6,'서울특별시" +
					" - Seoul Deluxe','metro','',200,39,164,'',NULL,5000,3000,NULL,NULL,'KO');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(7," +
					"'대한민국 - South Korea','metro',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,'KO');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(8,'부산광역시','metro',NULL," +
					"100,35,142,20,NULL,2800,2000,NULL," +
					"NULL,'KO');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(9,'New York','mile',2.4,0.6,40,0.25,NULL,NULL," +
					"NULL,NULL,NULL,NULL,'US');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(10,'Los Angeles','mile',2.65,0.556,60,0.2," +
					"NULL,NULL,NULL,NULL,NULL,NULL,'US');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(11,'DIA Quito, Guayaquil, Cuenca','"+
					"metro',0.5,0.016,10,40,NULL,NULL,NULL,NULL,1,NULL,'EC');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(12,'NOCHE Quito, Guayaquil,"+
					" Cuenca','metro',0.5,0.016,10,40,NULL,NULL,NULL,NULL,1.1,NULL,'EC');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(13,'Utrera Tarifa 1','metro',1.06,0.1,390,145" +
					",NULL,NULL,NULL,NULL,3.09,NULL,'ES');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(14,'Utrera Tarifa 2','m" +
					"etro',1.36,0.1,305,116,NULL,NULL,NULL,NULL,3.88,NULL,'ES');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(15,'Pereira',"+
					"'metro',1000,90,70,80,NULL,700,NULL,NULL,4000,NULL,'CO');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(16," +
					"'Portland, OR','mile',2.5,0.5,60,0.192,NULL,NULL,NULL,"+
					"NULL,NULL,NULL,'US');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(17,'Santiago','metr"+
					"o',250,120,60,200,NULL,NULL,NULL,NULL,NULL,NULL,'CH');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(18,'Belo Horizonte','metro',4.38," +
					"0.95,NULL,250,30,NULL,NULL,NULL,NULL,NULL,'BR');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(19," +
					"'MTY Normal','metro',7.9,4.7,NULL,1000,NULL,NULL,NULL,NULL,NULL,NULL,'MX');");
	
			
			myDataBase.execSQL("INSERT INTO 'PERFIL_TARIFA' VALUES(20,'MTY Ejecutivo','metro',10.4" +
					",5,NULL,1000,NULL,NULL,NULL,NULL,NULL,NULL,'MX');");
			
			myDataBase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Only logged; the caller goes on to recreate USUARIO and set the VERSION even when
			// this rebuild was rolled back.
			Log.e("Error al insertar los perfiles: ", e.getMessage());
		}
		finally
		{
			myDataBase.endTransaction();
		}
    }
    
    
    private void actualizarVersion()
    {
    	String whereClause = "NOMBCONSTANTE = 'VERSION'";
		ContentValues values = new ContentValues();
		values.put("VALORCONSTANTE", Constantes.VERSION);
		// Goes through update(), which runs in its own transaction on the still-open myDataBase
		// handle.
		update("CONSTANTES", values, whereClause, null);
    }
 
	/**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase()
    {

    	SQLiteDatabase checkDB = null;
 
    	try
    	{
    		String myPath = DB_PATH + DB_NAME;
    		// Opening read-write fails with SQLiteException when the file is missing, leaving
    		// checkDB null and the result false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	}
    	catch (SQLiteException e){
    		//database doesn't exist yet.
    	}
 
    	if (checkDB != null)
    	{
    		checkDB.close();
    		checkDB.releaseReference();

    	}
 
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     * */
    private void copyDataBase() throws IOException
    {
 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	//Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read() returns -1 at end of stream, which ends the loop. For example, a 2500-byte asset
    	// is written in chunks of 1024, 1024 and 452.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
 
    public void open() throws SQLException
    {
    	try {
			createDataBase();
			}
			catch (IOException e) {
				// Replaces the cause's message with a fixed one.
				throw new Error("Ha sido imposible crear la Base de Datos");
			}
 
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	// Reopened here because createDataBase's upgrade path closes its own handle before
    	// returning.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    public boolean isOpen() throws SQLException		{
    	// A handle that was opened and then closed is not nulled by close(), so this falls through
    	// to isOpen() and reports false.
    	return myDataBase == null ? false : myDataBase.isOpen();
    }
    
    @Override
	public synchronized void close() 
	{
    	    // myDataBase is closed but not nulled; the helpers below need open() to be called
    	    // again before they are used.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
        
        public void execute(String query)
        {
            try
    		{
                // No transaction and no result; any SQL error is printed and swallowed.
                myDataBase.execSQL(query);
            }
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
        }

        public String executeSpecial(String query)
        {
    	    try
    	    {
		// Runs in its own transaction, so a failure ends it without commit and nothing is applied.
		myDataBase.beginTransaction();
		myDataBase.execSQL(query);
		myDataBase.setTransactionSuccessful();
    	    }
    	    catch ( Exception e )
    	    {
    		// The finally block still ends the transaction before this message is returned; the
    		// message itself may be null.
    		return e.getMessage();
    	    }
    	    finally
    	    {
    		myDataBase.endTransaction();
    	    }
    	    // Callers tell success from failure by comparing with this literal.
    	    return "exito";
        }
        
        public List<String[]> select(String query)
        {
        	List<String[]> listResultado = new ArrayList<String[]>();
        	
            try
    		{
                Cursor resultado = myDataBase.rawQuery(query, null);
                // A relative move of zero leaves the cursor before the first row, so moveToNext
                // below visits every row from the first.
                resultado.move(0);
                while(resultado.moveToNext())
    			{
                	// Each row becomes an array with one string per column, in the query's column
                	// order.
                	String [] result = new String[resultado.getColumnCount()];
    				for(int i=0;i<resultado.getColumnCount();i++){
    					result[i] = resultado.getString(i);
    				}
    				listResultado.add(result);
    			}
                resultado.close();
            }
    		catch (Exception ex)
    		{
    			// On error the rows collected so far are returned, and an empty list when the
    			// query itself fails.
    			ex.printStackTrace();
    		}
            return listResultado;
        }
        
        public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs)
        {
    	    boolean res = false;
    	    try
    	    {
		myDataBase.beginTransaction();
		
		// The number of rows affected is ignored, so true means only that no exception occurred,
		// even when zero rows matched.
		myDataBase.update(table, values, whereClause, whereArgs);
		
		myDataBase.setTransactionSuccessful();
		res=true;
    	     }
    	     catch ( Exception e )
    	     {
    	    	 Log.e("Base Datos Update", e.getMessage());
    	     }
    	     finally
    	     {
    		    myDataBase.endTransaction();
    	     }
    	     return res;
        }
        
        public boolean insert(String tabla, ContentValues nuevoRegistro)
        {
    	    boolean res = false;
    	    try
    	    {
    		    myDataBase.beginTransaction();
    		
    		    // The returned row id is ignored; res reflects only whether an exception was
    		    // thrown.
    		    myDataBase.insert( tabla, null, nuevoRegistro);
    		    
		        myDataBase.setTransactionSuccessful();
		        res = true;
    	    }
    	    catch ( Exception e )
    	    {
		        Log.e("Base Datos Insert", e.getMessage());
    	    }
    	    finally
    	    {
    		    myDataBase.endTransaction();
    	    }
    	    return res;
        }
}
