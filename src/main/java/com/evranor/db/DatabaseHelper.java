package com.evranor.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase tempDataBase, dbEvraNor;
	@SuppressLint("SdCardPath")
	public static String DB_PATH = "/data/data/com.evranor.ui/databases/";
	public static String DB_NAME = "evranor.sqlite";
	public static int DB_VERSION = 6;
	private final String tempDbPath = DB_PATH + "temp_" + DB_NAME;
	final String DB_FULL_PATH = DB_PATH + DB_NAME;

	private final Context myContext;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null,	DB_VERSION);
		myContext = context;
	}
	public void DeleteDB(){
		File f = new File(DB_FULL_PATH);
		f.delete();
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Copies the database from the local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDatabase() throws IOException{

		InputStream myInput = myContext.getAssets().open(DB_NAME);

		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(DB_FULL_PATH);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Stops when read returns 0 or -1; the full asset is copied in 1024-byte chunks.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void copyDataBase() throws SQLException {

		//Check database exists or not. If it is not then its return false
		boolean isExist = checkDataBase();

		// Copies from assets only when no database can be opened at the path.
		if (!isExist) {
			SQLiteDatabase myDb = this.getReadableDatabase();
			myDb.close();
			try {
				//Copy the database from assets
				copyDatabase();
			} catch (IOException e) {
				// Rethrown as an Error, so a failed copy is not caught by callers handling
				// SQLException.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Returns true only if the file opens read-write; any open failure counts as absent.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_FULL_PATH, null,
					SQLiteDatabase.OPEN_READWRITE);
		}catch (SQLiteException e) {
			/*If Database does not exist then it will throw exception and it 's true that database does not exist
            At that time no need to do anything*/
			e.printStackTrace();
		}
		//If Database is open then close
		if(checkDB != null){
			checkDB.close();
		}

		return checkDB != null;
	}

	private String queryString = "";
	private ArrayList<String> tableList;
	private ArrayList<String> tableData;


	/** Returns false when the restore failed. */
	public boolean restoreDatabase(){

		try{

			// Opens and closes the temp path so that the file exists before copyToTempDatabase
			// overwrites it.
			tempDataBase = SQLiteDatabase.openOrCreateDatabase(tempDbPath, null);

			tempDataBase.close();

			// Keeps a byte copy of the current database as temp_ first, because copyDatabase below
			// overwrites the live file with the asset version.
			copyToTempDatabase();
			// Lets SQLiteOpenHelper create the database file, then closes it so the asset copy can
			// replace it on disk.
			this.getReadableDatabase();
			this.close();

			copyDatabase();

			// Open database
			dbEvraNor = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			tempDataBase = SQLiteDatabase.openDatabase(tempDbPath, null, SQLiteDatabase.OPEN_READWRITE);

			String tableName;
//			Get list of table names from database.
			Cursor c = tempDataBase.rawQuery("SELECT * FROM sqlite_master WHERE type='table'",null);
			tableData = new ArrayList<String>();
			tableList = new ArrayList<String>();
			// Reads the table name from column 1 of sqlite_master (type, name, tbl_name, ...);
			// every table there is copied, including sqlite_sequence and android_metadata.
			for(int j = 0; j < c.getCount(); j++){
				c.moveToPosition(j);
				tableName = c.getString(1);
				tableList.add(tableName);
			}
			c.close();
// Start read table data from temp db and insert into new db
			for (int k = 0; k < tableList.size(); k++) {

				String tableItem = tableList.get(k);

				Cursor cursor = tempDataBase.rawQuery("SELECT * FROM " + tableItem, null);
				String colName = "";

				String query = "INSERT INTO " + tableItem;

				for (int i = 0; i < cursor.getColumnCount(); i++) {

					// The last column gets no trailing comma, e.g. "a,b,c".
					if (i == cursor.getColumnCount() - 1) {
						colName += cursor.getColumnName(i);
					} else {
						colName += cursor.getColumnName(i) + ",";
					}
				}

				query += " (" + colName + ") VALUES ";

				tableData.clear();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String queryValues = "";
					for (int cc = 0; cc < cursor.getColumnCount(); cc++) {
						String value = cursor.getString(cc);

						if (value == null) {
							value = "";
						}
						// Doubles single quotes so the value stays inside its quoted SQL literal;
						// a NULL column is written as an empty string, so NULLs are not carried
						// over.
						if (value.contains("'")) {
							value = value.replaceAll("'", "''");
						}
						if (cc == cursor.getColumnCount() - 1) {
							queryValues += "'" + value + "'";
						} else {
							queryValues += "'" + value + "',";
						}
					}
					tableData.add(queryValues);
				}
				cursor.close();
				queryString = "";
				try{
					// Empties the table in the fresh asset copy before reinsertion; a failure
					// here, e.g. a table missing from the new schema, is only logged.
					dbEvraNor.execSQL("delete from "+ tableItem);
				}catch(Exception er){
					er.printStackTrace();
				}

				// Inserts one row per statement; a failing row is logged and skipped, so the
				// restore can finish partially.
				for (int a = 0; a < tableData.size(); a++) {

					String rowValues = tableData.get(a);
					queryString = query + "(" + rowValues + ")";
					try {
						dbEvraNor.execSQL(queryString);
					} catch (Exception er) {
						er.printStackTrace();
					}
				}

			}
			return true;
		}catch(Exception er){
			er.printStackTrace();
			return false;
		}finally{
			if(dbEvraNor != null && dbEvraNor.isOpen())
				dbEvraNor.close();
			if(tempDataBase != null && tempDataBase.isOpen())
				tempDataBase.close();
		}
	}
	private void copyToTempDatabase() throws IOException{
		InputStream myInput = new FileInputStream(DB_FULL_PATH);
		OutputStream myOutput = new FileOutputStream(tempDbPath);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

}
