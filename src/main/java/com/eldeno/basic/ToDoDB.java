/*
 * Local SQLite store for a single table of rows with a name, a text content and a timestamp.
 * SQLiteOpenHelper creates the table on first open through onCreate and runs onUpgrade when the
 * version rises. select and select_old return cursors; insert, delete and update work on rows by
 * their _id key.
 */
package com.eldeno.basic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class ToDoDB  extends SQLiteOpenHelper {
	
    /**
     * Raising DATABASE_VERSION makes the next open call onUpgrade.
     */
    private static final String DATABASE_NAME = "Mor_orders"; //数据库名称
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "M_orders"; //数据表名称
 
    public static final String FIELD_TEXT = "content"; //具体内容字段
    public static final String FIELD_id = "_id"; //id字段
    
 
    public ToDoDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
   
    /**
     * 创建数据表，id设为自增
     */
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// YDate gets the current local time from the database when an insert leaves it out.
    	String CREATE_TABLE =    
        "CREATE TABLE " + TABLE_NAME + " (" +
		              FIELD_id+" INTEGER primary key autoincrement, " +
		              " CName text,"+
                       FIELD_TEXT + " text,"+
                       "YDate"+" TIMESTAMP default (datetime('now', 'localtime'))"+")";
		
        db.execSQL(CREATE_TABLE);
    }
    /**
     * 更新数据表
     */
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no rows: the table is dropped and then rebuilt by onCreate.
        String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }
    
    //查询所有数据
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller must close the returned cursor.
        return db.rawQuery("select * from " + TABLE_NAME, null);
    }    
    
    //查询某条数据
    public Cursor select_old() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Always asks for _id 1, which is bound as a parameter.
        return db.rawQuery("select * from " + TABLE_NAME+ " where "+FIELD_id+"="+"?", new String[]{
                "1"
            }
        );
    }
    
    //添加数据
    public long insert(String CName,String Content, String CDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        // 内嵌类ContentValues初始化并赋值
        ContentValues cv = new ContentValues();
        cv.put("CName", CName);
        cv.put(FIELD_TEXT, Content);
        // YDate is always put here, so its default does not apply to these inserts; a null CDate
        // stores NULL. db.insert returns the new row id, or -1 on failure.
        cv.put("YDate", CDate);
        // 使用insert方法向表中插入数据
        return db.insert(TABLE_NAME, null, cv);
    }
    
    //删除数据
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        
 
        // An id that matches no row deletes nothing and raises no error.
        String where = FIELD_id + " = ?";
        String[] whereValue ={Integer.toString(id)}; //删除的条件
    
        db.delete(TABLE_NAME, where, whereValue); //执行删除             
    }
    
    //修改数据
    public void update(int id, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        
 
        String where = FIELD_id + " = ?";
        String[] whereValue = {Integer.toString(id)}; //修改的条件
        
        ContentValues cv = new ContentValues();
        // Only content changes; CName and YDate keep their stored values.
        cv.put(FIELD_TEXT, text);
        db.update(TABLE_NAME, cv, where, whereValue); //执行修改
    }
}
