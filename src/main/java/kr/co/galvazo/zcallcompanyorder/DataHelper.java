/*
 * Keeps the app's order, payment and message records in a local SQLite database and offers insert,
 * update, delete and query helpers over its seven tables. Building a DataHelper opens the database
 * through the nested OpenHelper, which creates any missing tables. It stores the handle in a
 * static field that every method then uses, so the instance constructed last decides which handle
 * all instances share. Each typed insert method turns its arguments into ContentValues and passes
 * them to the generic insert, and the update wrappers do the same through update. Each generic
 * helper runs its single statement in its own transaction.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DataHelper {
	/**
	 * Kept only so the constructor can build the OpenHelper; no other method reads it.
	 */
	private Context context;
	/**
	 * Raising DATABASE_VERSION above the version stored on the device makes the framework call
	 * onUpgrade on the next open.
	 */
	private static final String DATABASE_NAME = "master2.db";
	private static final int DATABASE_VERSION = 21;

	/**
	 * Static, so it is shared by every DataHelper: a new instance overwrites it, and close on any
	 * instance closes the handle the others are using.
	 */
	private static SQLiteDatabase database;

	public static final String MESSAGE_TABLE_NAME = "message";
	/**
	 * Every column except _id is nullable TEXT, so any subset of fields can be stored and missing
	 * values stay NULL.
	 */
	private static final String MESSAGE_CREATE = 
		" CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE_NAME + " (" + 
	"    _id INTEGER PRIMARY KEY AUTOINCREMENT ," +
	"  datetime TEXT NULL," +
	"  com_id TEXT NULL," +			
	"  company TEXT NULL," +
	"  message TEXT NULL," +
	"  flag TEXT NULL ) " ;
								
	// order_pre 테이블 만들기		
	public static final String ORDER_TABLE_NAME = "order_pre";
	/**
	 * All business columns are TEXT, including amounts, distances and x/y coordinates, so SQL
	 * comparisons or sums on them work on strings unless a query casts them.
	 */
	private static final String ORDER_CREATE = 
			" CREATE TABLE IF NOT EXISTS " +ORDER_TABLE_NAME+ " (" + 
	    	"    _id INTEGER PRIMARY KEY AUTOINCREMENT ," +   
	    	"    datetime 			TEXT NULL," +   
	    	"    call_id			TEXT NULL," +  
	    	"    company 			TEXT NULL," +
	    	"    company_tel   		TEXT NULL," + 
	    	"     company_addr   	TEXT NULL," + 
	    	"     amount   			TEXT NULL," + 
	    	"     distance   		TEXT NULL," + 
	    	"     time1       		TEXT NULL," + 
	    	"     delivery_fee  	TEXT NULL," + 
	    	"     member_addr   	TEXT NULL," + 
	    	"     member_tel   		TEXT NULL," + 
	    	"     com_id   			TEXT NULL," +
	    	"     sale_no   		TEXT NULL," + 
	    	"     company_x   		TEXT NULL," +
	    	"     company_y             TEXT NULL," + 
	    	"     member_x              TEXT NULL," + 
	    	"     member_y             TEXT NULL," +
	    	"     flag                       TEXT NULL," +
	    	"     vanid                     TEXT NULL," +
	    	"     cardcash_type   	TEXT NULL," + 
	    	"     approval_num   	TEXT NULL," + 
	    	"     approval_date   	TEXT NULL," + 
	    	"     approval_ext1   	TEXT NULL," + 
	    	"     approval_ext2   	TEXT NULL," +   
	    	"    approval_ext3   	TEXT NULL," +  
	    	"     company_name  	TEXT NULL," + 
	    	"     member_name   	TEXT NULL," + 
	    	"     dstn_name   	 	TEXT NULL," + 
	    	"     dstn_addr   	 	TEXT NULL," + 
	    	"     dstn_tel   	 	TEXT NULL," + 
	    	"     vanid_name   	TEXT NULL," +   
	    	"     memo_1   	 		TEXT NULL," + 
	    	"     memo_2   	 		TEXT NULL," +
	    	"     amount_2   	 	TEXT NULL," + 
	    	"      delivery_fee_2   	TEXT NULL," +
	    	"      approval_ext4   	TEXT NULL," +   
	    	"     approval_ext5   	TEXT NULL," +  
	    	"     approval_ext6   	TEXT NULL," +  
	    	"     approval_ext7   	TEXT NULL," +  
	    	"     approval_ext8   	TEXT NULL," +  
	    	"     approval_ext9   	TEXT NULL," + 
	    	"     approval_ext10	TEXT NULL" +      
	    	" ) " ;   
	
	// order_done 테이블 만들기
	public static final String ORDER_DONE_TABLE_NAME = "order_done";
	/**
	 * Same column list as order_pre, in the same order; insertOrderDone writes the same keys, so a
	 * column added to one table must also be added here and to both insert methods.
	 */
	private static final String ORDER_DONE_CREATE = 
		" CREATE TABLE IF NOT EXISTS " +ORDER_DONE_TABLE_NAME+ " (" + 
		"    _id INTEGER PRIMARY KEY AUTOINCREMENT ," +   
		"    datetime 			TEXT NULL," +   
		"    call_id			TEXT NULL," +  
		"    company 			TEXT NULL," +
		"    company_tel   		TEXT NULL," + 
		"     company_addr   	TEXT NULL," + 
		"     amount   			TEXT NULL," + 
		"     distance   		TEXT NULL," + 
		"     time1       		TEXT NULL," + 
		"     delivery_fee  	TEXT NULL," + 
		"     member_addr   	TEXT NULL," + 
		"     member_tel   		TEXT NULL," + 
		"     com_id   			TEXT NULL," +
		"     sale_no   		TEXT NULL," + 
		"     company_x   		TEXT NULL," +
		"     company_y             TEXT NULL," + 
		"     member_x              TEXT NULL," + 
		"     member_y             TEXT NULL," +
		"     flag                       TEXT NULL," +
		"     vanid                     TEXT NULL," +
		"     cardcash_type   	TEXT NULL," + 
		"     approval_num   	TEXT NULL," + 
		"     approval_date   	TEXT NULL," + 
		"     approval_ext1   	TEXT NULL," + 
		"     approval_ext2   	TEXT NULL," +   
		"    approval_ext3   	TEXT NULL," +  
		"     company_name  	TEXT NULL," + 
		"     member_name   	TEXT NULL," + 
		"     dstn_name   	 	TEXT NULL," + 
		"     dstn_addr   	 	TEXT NULL," + 
		"     dstn_tel   	 	TEXT NULL," + 
		"     vanid_name   	TEXT NULL," +   
		"     memo_1   	 		TEXT NULL," + 
		"     memo_2   	 		TEXT NULL," +
		"     amount_2   	 	TEXT NULL," + 
		"      delivery_fee_2   	TEXT NULL," +
		"      approval_ext4   	TEXT NULL," +   
		"     approval_ext5   	TEXT NULL," +  
		"     approval_ext6   	TEXT NULL," +  
		"     approval_ext7   	TEXT NULL," +  
		"     approval_ext8   	TEXT NULL," +  
		"     approval_ext9   	TEXT NULL," + 
		"     approval_ext10	TEXT NULL" +      
		" ) " ;   
	
	// partition 테이블건 만들기
	public static final String PARTITION_TABLE_NAME = "partition";
	 /**
	  * datetime here is written by insertPartition with a four-digit year, unlike the two-digit
	  * year used for the order tables.
	  */
	 private static final String PARTITION_CREATE = 
		" CREATE TABLE IF NOT EXISTS " +PARTITION_TABLE_NAME+ " (" + 
		"    _id INTEGER PRIMARY KEY AUTOINCREMENT ," + 
		"  datetime TEXT NULL," +
	    "  company TEXT NULL," +
	    "  company_id TEXT NULL," +
	    "  company_tel TEXT NULL," +
	    "  company_addr TEXT NULL," +
	    "  company_no TEXT NULL," +
	    "  saupja TEXT NULL," +
	    "  approval_num TEXT NULL," +
	    "  approval_date TEXT NULL," +
	    "  fi_code TEXT NULL," +	    
	    "  card_plan TEXT NULL," +
	    "  amount TEXT NULL," +
	    "  member_addr TEXT NULL," +
	    "  sale_no TEXT NULL," +
	    "  cardcash_type TEXT NULL," +
	    "  memo TEXT NULL," +
	    "  approval_date_cancel TEXT NULL," +
	    "  server_send TEXT NULL," +
	    "  empty1 TEXT NULL," +
	    "  empty2 TEXT NULL," +
	    "  empty3 TEXT NULL," +
	    "  empty4 TEXT NULL," +
	    "  empty5 TEXT NULL" +	    	    	    	    	    	    	    		
		" ) " ;		
		
	public static final String FREEPAY_TABLE_NAME = "freepay";
	/**
	 * Only the first thirteen columns are filled by insertFreepayDB; com_id, sale_no and call_id
	 * are never put there, so they stay NULL for rows it inserts.
	 */
	private static final String FREEPAY_CREATE = 
		" CREATE TABLE IF NOT EXISTS " +FREEPAY_TABLE_NAME+ " (" + 
		"    _id INTEGER PRIMARY KEY AUTOINCREMENT ," + 
		"  mode TEXT NULL," +
	    "  trantype TEXT NULL," +
	    "  amount TEXT NULL," +
	    "  surtax TEXT NULL," +
	    "  totalamount TEXT NULL," +
	    "  installment TEXT NULL," +
	    "  businessno TEXT NULL," +
	    "  catid TEXT NULL," +
	    "  tranno TEXT NULL," +
	    "  receiptmode TEXT NULL," +	    
	    "  dongletype TEXT NULL," +
	    "  authedno TEXT NULL," +
	    "  autheddate TEXT NULL," +	    	    	    	    	    	    	    		
	    "  com_id TEXT NULL," +
	    "  sale_no TEXT NULL," +
	    "  call_id TEXT NULL" +
		" )" ;		

	public static final String COLLECT_TABLE_NAME = "collect";
	/**
	 * The caller supplies datetime to insertCollect, so its format depends on that caller rather
	 * than on a formatter in this class.
	 */
	private static final String COLLECT_CREATE = 
		" CREATE TABLE IF NOT EXISTS " +COLLECT_TABLE_NAME+ " (" + 
		"    _id INTEGER PRIMARY KEY AUTOINCREMENT ," + 
		"  datetime TEXT NULL," +
	    "  member_addr TEXT NULL," +
	    "  member_x TEXT NULL," +
	    "  member_y TEXT NULL," +
	    "  call_id TEXT NULL," +
	    "  sale_no TEXT NULL" + 
		" ) " ;		
		
	public static final String PAYMENT_TABLE_NAME = "payment";
	/**
	 * Unlike the other tables, _id here is plain TEXT with no primary key or autoincrement, so the
	 * caller supplies it and duplicate _id values are accepted.
	 */
	private static final String PAYMENT_CREATE = "CREATE TABLE IF NOT EXISTS " +PAYMENT_TABLE_NAME+" (  _id TEXT," +
		    "  company_no TEXT NULL," +
		    "  approval_num TEXT NULL," +
		    "  approval_date TEXT NULL," +
		    "  fi_code TEXT NULL," +
		    "  member_addr TEXT NULL" +
		    " ) " ;		
	
		
	/**
	 * getWritableDatabase triggers onCreate on first use or onUpgrade after a version bump before
	 * it returns, so every table exists once the constructor finishes.
	 */
	public DataHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		database = openHelper.getWritableDatabase();
	}
	
	/**
	 * Closing the static handle ends access for every DataHelper instance, not just this one; any
	 * exception from close is swallowed.
	 */
	public void close() {
		// 닫기 실패는 그냥 무시
		try {
			database.close();
		}
		catch (Exception e ) {
			
		}
	}
	
	/**
	 * Supplies the database file name and version, and creates or upgrades the schema when the
	 * framework first opens the file.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * All statements use IF NOT EXISTS and the tables have no foreign keys, so the order of
		 * creation does not matter and running this again on an existing database changes nothing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 테이블 생성
			db.execSQL(ORDER_DONE_CREATE);
			db.execSQL(ORDER_CREATE);
			db.execSQL(PARTITION_CREATE);
			db.execSQL(FREEPAY_CREATE);			
			db.execSQL(MESSAGE_CREATE);
			db.execSQL(COLLECT_CREATE);
			db.execSQL(PAYMENT_CREATE);
		}

		/**
		 * Only the member2 table is dropped; the other tables keep their rows and their old
		 * columns, because onCreate's IF NOT EXISTS skips tables that already exist. A column
		 * added to a CREATE string therefore never reaches an existing table through this path.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 삭제 실패는 그냥 무시
			try {
				db.execSQL("DROP TABLE IF EXISTS " +"member2");
			}
			catch (Exception e ) {
				
			}			
			// Re-running onCreate adds any table that is missing after the drop, for example one
			// added to onCreate since the device's database was first created.
			onCreate(db);
		}
		
		/**
		 * Adds nothing beyond the superclass behaviour.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

	}
	
	
	/**
	 * Writes one row to order_pre, stamping datetime with the current time and copying each
	 * argument into the column of the same name. approval_ext1 sits among the earlier parameters,
	 * apart from ext2 to ext10, so positional callers must keep that order.
	 */
	public void insertOrder(String call_id, String company, String company_tel, String company_addr, String amount, 
				String distance, String time1, String delivery_fee, String member_addr, String member_tel, 
				String com_id, String sale_no, String company_x, String company_y, String member_x, String member_y,
				String flag, String vanid, String cardcash_type, String approval_num, String approval_date, String approval_ext1,
				String company_name, String member_name, String dstn_name, String dstn_addr, String dstn_tel, String vanid_name,
				String memo_1, String memo_2, String amount_2, String delivery_fee_2,
				String approval_ext2, String approval_ext3, String approval_ext4, String approval_ext5, String approval_ext6,
				String approval_ext7, String approval_ext8, String approval_ext9, String approval_ext10)
	{
		ContentValues values1 = new ContentValues();
		// The format has a two-digit year and minute precision with no seconds, so two orders
		// saved within the same minute get identical datetime strings.
		SimpleDateFormat date_df = new SimpleDateFormat("yy-MM-dd HH:mm");
	    // Pinning the formatter to Asia/Seoul makes the stamp independent of the device's time
	    // zone setting.
	    TimeZone tz3 = TimeZone.getTimeZone("Asia/Seoul");
	    date_df.setTimeZone(tz3);
	    String sDate1 = date_df.format(Calendar.getInstance().getTime());
		values1.put("datetime", sDate1);
		values1.put("call_id", call_id);
		values1.put("company", company);
		values1.put("company_tel", company_tel);
		values1.put("company_addr", company_addr);
		values1.put("amount", amount);
		values1.put("distance", distance);
		values1.put("time1", time1);
		values1.put("delivery_fee", delivery_fee);
		values1.put("member_addr", member_addr);
		values1.put("member_tel", member_tel);
		values1.put("com_id", com_id);
		values1.put("sale_no", sale_no);
		values1.put("company_x", company_x);
		values1.put("company_y", company_y);
		values1.put("member_x", member_x);
		values1.put("member_y", member_y);
		values1.put("flag", flag);
		values1.put("vanid", vanid);
		
		
		values1.put("cardcash_type", cardcash_type);
		values1.put("approval_num", approval_num);
		values1.put("approval_date", approval_date);
		values1.put("company_name", company_name);
		
		
		values1.put("member_name", member_name);
		values1.put("dstn_name", dstn_name);
		values1.put("dstn_addr", dstn_addr);
		values1.put("dstn_tel", dstn_tel);
		values1.put("vanid_name", vanid_name);
		values1.put("memo_1", memo_1);
		values1.put("memo_2", memo_2);
		values1.put("amount_2", amount_2);
		values1.put("delivery_fee_2", delivery_fee_2);

		values1.put("approval_ext1", approval_ext1);
		values1.put("approval_ext2", approval_ext2);
		values1.put("approval_ext3", approval_ext3);
		values1.put("approval_ext4", approval_ext4);
		values1.put("approval_ext5", approval_ext5);
		values1.put("approval_ext6", approval_ext6);
		values1.put("approval_ext7", approval_ext7);
		values1.put("approval_ext8", approval_ext8);
		values1.put("approval_ext9", approval_ext9);
		values1.put("approval_ext10", approval_ext10);
		
		
		
		
		// Goes through the generic insert, so a failed insert returns -1 there, and that value is
		// discarded here.
		insert(ORDER_TABLE_NAME,values1);
	}
	
	
	
	/**
	 * Same field mapping and timestamp as insertOrder but targets order_done; the two methods must
	 * stay in step with each other and with their table definitions.
	 */
	public void insertOrderDone(String call_id, String company, String company_tel, String company_addr, String amount, 
			String distance, String time1, String delivery_fee, String member_addr, String member_tel, 
			String com_id, String sale_no, String company_x, String company_y, String member_x, String member_y, 
			String flag, String vanid, String cardcash_type, String approval_num, String approval_date, String approval_ext1, 
			String company_name, String member_name, String dstn_name, String dstn_addr, String dstn_tel, String vanid_name,
			String memo_1, String memo_2, String amount_2, String delivery_fee_2,
			String approval_ext2, String approval_ext3, String approval_ext4, String approval_ext5, String approval_ext6,
			String approval_ext7, String approval_ext8, String approval_ext9, String approval_ext10)
	{
		ContentValues values1 = new ContentValues();
		SimpleDateFormat date_df = new SimpleDateFormat("yy-MM-dd HH:mm");
		TimeZone tz3 = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz3);
		String sDate1 = date_df.format(Calendar.getInstance().getTime());
		values1.put("datetime", sDate1);
		values1.put("call_id", call_id);
		values1.put("company", company);
		values1.put("company_tel", company_tel);
		values1.put("company_addr", company_addr);
		values1.put("amount", amount);
		values1.put("distance", distance);
		values1.put("time1", time1);
		values1.put("delivery_fee", delivery_fee);
		values1.put("member_addr", member_addr);
		values1.put("member_tel", member_tel);
		values1.put("com_id", com_id);
		values1.put("sale_no", sale_no);
		values1.put("company_x", company_x);
		values1.put("company_y", company_y);
		values1.put("member_x", member_x);
		values1.put("member_y", member_y);
		values1.put("flag", flag);
		values1.put("vanid", vanid);


		values1.put("cardcash_type", cardcash_type);
		values1.put("approval_num", approval_num);
		values1.put("approval_date", approval_date);
		
		values1.put("approval_ext1", approval_ext1);


		values1.put("company_name", company_name);
		values1.put("member_name", member_name);
		values1.put("dstn_name", dstn_name);
		values1.put("dstn_addr", dstn_addr);
		values1.put("dstn_tel", dstn_tel);
		values1.put("vanid_name", vanid_name);
		values1.put("memo_1", memo_1);
		values1.put("memo_2", memo_2);
		values1.put("amount_2", amount_2);
		values1.put("delivery_fee_2", delivery_fee_2);

		values1.put("approval_ext2", approval_ext2);
		values1.put("approval_ext3", approval_ext3);
		values1.put("approval_ext4", approval_ext4);
		values1.put("approval_ext5", approval_ext5);
		values1.put("approval_ext6", approval_ext6);
		values1.put("approval_ext7", approval_ext7);
		values1.put("approval_ext8", approval_ext8);
		values1.put("approval_ext9", approval_ext9);
		values1.put("approval_ext10", approval_ext10);




		// The -1 that insert returns on failure is discarded, so callers cannot tell whether the
		// row was stored.
		insert(ORDER_DONE_TABLE_NAME,values1);
	}
	
	
	/**
	 * Stores one transaction record in freepay exactly as given; no timestamp is added and nothing
	 * is checked, so null arguments become NULL columns.
	 */
	public void insertFreepayDB(String mode, String trantype, String amount, String surtax, String totalamount, 
			String installment, String businessno, String catid, String tranno, String receiptmode,		
			String dongletype,String authedno, String autheddate) {
		ContentValues values = new ContentValues();
		values.put("mode", mode);
		values.put("trantype", trantype);
		values.put("amount", amount);
		values.put("surtax", surtax);
		values.put("totalamount", totalamount);
		values.put("installment", installment);
		values.put("businessno", businessno);
		values.put("catid", catid);
		values.put("tranno", tranno);
		values.put("receiptmode", receiptmode);
		values.put("dongletype", dongletype);
		values.put("authedno", authedno);
		values.put("autheddate", autheddate);
		insert(FREEPAY_TABLE_NAME, values);
	}	
				
	/**
	 * Writes one row to partition with a freshly formatted datetime and returns the new row id
	 * from insert.
	 */
	public int insertPartition(String company, String company_id, 
			String company_tel, String company_addr, String company_no, String saupja,
			String approval_num, String approval_date,  String fi_code, String card_plan,
			String amount,String member_addr,String sale_no, String cardcash_type, String memo,
			String approval_date_cancel, String server_send) {
		int a;
		ContentValues values = new ContentValues();
		// Uses a four-digit year, for example yyyy-MM-dd HH:mm, so this datetime does not sort or
		// compare against the two-digit stamps in the order tables.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
	    sdf.setTimeZone(tz);
	    String datetime = sdf.format(Calendar.getInstance().getTime());
		
		values.put("datetime", datetime);
		values.put("company", company);
		values.put("company_id", company_id);
		values.put("company_tel", company_tel);
		values.put("company_addr", company_addr);
		values.put("company_no", company_no);
		values.put("saupja", saupja);
		values.put("approval_num", approval_num);
		values.put("approval_date", approval_date);
		values.put("fi_code", fi_code);
		values.put("card_plan", card_plan);
		values.put("amount", amount);
		values.put("member_addr", member_addr); 
		values.put("sale_no", sale_no); 
		values.put("cardcash_type", cardcash_type);
		values.put("memo", memo); 
		values.put("approval_date_cancel", approval_date_cancel);
		values.put("server_send", server_send);
		
		// SQLiteDatabase.insert returns the new rowid or -1 on failure. The cast to int keeps -1
		// intact, but a rowid above Integer.MAX_VALUE would wrap.
		a = (int) insert(PARTITION_TABLE_NAME,values);
		
		return a;
	}
		
	/**
	 * The datetime string is stored exactly as the caller passes it; comid goes into the com_id
	 * column.
	 */
	public void insertMessage(String datetime, String comid, String company, String message, String flag) {
		ContentValues values = new ContentValues();
		values.put("datetime", datetime);
		values.put("com_id", comid);
		values.put("company", company);
		values.put("message", message);
		values.put("flag", flag);
		insert(MESSAGE_TABLE_NAME,values);
		
	}
	
	/**
	 * callid and saleno map to the call_id and sale_no columns; no timestamp is generated here.
	 */
	public void insertCollect(String datetime, String member_addr, String member_x, String member_y, String callid, String saleno) {
		ContentValues values = new ContentValues();
		values.put("datetime", datetime);
		values.put("member_addr", member_addr);
		values.put("member_x", member_x);
		values.put("member_y", member_y);
		values.put("call_id", callid);
		values.put("sale_no", saleno);
		insert(COLLECT_TABLE_NAME,values);
		
	}
	
	/**
	 * Returns the row id that SQLite assigns, not the caller's _id. Because _id is a TEXT column
	 * rather than INTEGER PRIMARY KEY, the two are unrelated.
	 */
	public int insertPayment(String _id, String company_no,	String approval_num, String approval_date,  String fi_code, String member_addr) {

		int a;
		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("company_no", company_no);
		values.put("approval_num", approval_num);
		values.put("approval_date", approval_date);
		values.put("fi_code", fi_code);
		values.put("member_addr", member_addr);
		// As in insertPartition, -1 signals a failed insert and the int cast wraps rowids beyond
		// the int range.
		a = (int) insert(PAYMENT_TABLE_NAME,values);
		
		return a;
	}   
	
	
	/**
	 * Sets updateFields[i] to updateValues[i] on the order_pre rows that match selection. Returns
	 * 1 if at least one row changed and -1 otherwise. For example, fields {"flag"}, values {"1"},
	 * selection "sale_no=?" with two matching rows gives a count of 2, so it returns 1.
	 */
	public int updateOrder(String[] updateFields, String[] updateValues, String selection, String[] selectionArgs) {
		// 키와 업데이트 대상 지정 
		ContentValues values1 = new ContentValues();
		int update_count = 0; 
		values1.clear();
		// updateValues must be at least as long as updateFields or this loop throws
		// ArrayIndexOutOfBoundsException; extra values are ignored, and a repeated field name
		// keeps its last value.
		for ( int i=0; i<updateFields.length; i++)
			  values1.put(updateFields[i], updateValues[i]);
		
		// 업데이트 시작
		update_count = this.update(ORDER_TABLE_NAME,values1,selection,selectionArgs);
		// result code 1 for success, -1 for failure(nothing)
		return ((update_count > 0) ? 1: -1);
	}
	
	
	/**
	 * Identical to updateOrder but on order_done; a null selection updates every row in the table.
	 */
	public int updateOrderDone(String[] updateFields, String[] updateValues, String selection, String[] selectionArgs) {
		// 키와 업데이트 대상 지정 
		ContentValues values1 = new ContentValues();
		int update_count = 0; 
		values1.clear();
		for ( int i=0; i<updateFields.length; i++)
			values1.put(updateFields[i], updateValues[i]);
		
		// 업데이트 시작
		update_count = this.update(ORDER_DONE_TABLE_NAME,values1,selection,selectionArgs);
		// result code 1 for success, -1 for failure(nothing)
		return ((update_count > 0) ? 1: -1);
	}
	
	/**
	 * Same pattern for partition. Because update returns 0 when it catches an exception, a failed
	 * statement and a selection matching no rows both come back as -1.
	 */
	public int updatePartition(String[] updateFields1, String[] updateValues1, String selection1, String[] selectionArgs1) {
		// 키와 업데이트 대상 지정 
		ContentValues values1 = new ContentValues();
		int update_count = 0; 
		values1.clear();
		for ( int i=0; i<updateFields1.length; i++)
			values1.put(updateFields1[i], updateValues1[i]);
		
		// 업데이트 시작
		update_count = this.update(PARTITION_TABLE_NAME,values1,selection1,selectionArgs1);
		// result code 1 for success, -1 for failure(nothing)
		return ((update_count > 0) ? 1: -1);
	}
	
	/**
	 * Removes every row of order_pre only; order_done and the other tables are untouched.
	 */
	public int deleteAllOrders() {		
		return delete(ORDER_TABLE_NAME,null,null);
	}
	
	/**
	 * selectionArgs must hold at least two values, com_id first and sale_no second, to bind the
	 * two placeholders.
	 */
	public int deleteOrders(String[] selectionArgs) {		
		return delete(ORDER_TABLE_NAME,"com_id=? and sale_no=?",selectionArgs);
	}
	
	
	
	/**
	 * Runs a SELECT on one table with no GROUP BY or HAVING; a null projection returns all
	 * columns. The caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String tablename, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(tablename);
		
		return sqlBuilder.query(database, projection, selection, selectionArgs, null,null, sortOrder);
		
		
	}
	// join query
	public Cursor joinQuery(String tablename, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Same body as query; since setTables accepts any FROM expression, the caller can pass a
		// join such as "a JOIN b ON a.x=b.x" as tablename.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(tablename);
		
		return sqlBuilder.query(database, projection, selection, selectionArgs, null,null, sortOrder);
		
	}
	
	
	/**
	 * Wraps one insert in its own transaction and returns the new rowid, or -1 from
	 * SQLiteDatabase.insert when the row could not be written.
	 */
	public long insert(String table_name,ContentValues values) {

		database.beginTransaction();
		try {
		  // SQLiteDatabase.insert reports SQL errors as -1 instead of throwing, so that path still
		  // reaches setTransactionSuccessful and commits an empty transaction.
		  long count = database.insert(table_name,null,values);
		  database.setTransactionSuccessful();
		  return count;
		}
		finally {
		  // endTransaction runs on every path. It commits only if setTransactionSuccessful was
		  // reached, so an exception thrown out of insert rolls back.
		  database.endTransaction();
		}
		
	}
	
	
	
    /**
     * Wraps one update in a transaction and returns the number of rows changed. Unlike insert and
     * delete, it catches every exception and returns 0.
     */
    public int update(String table_name,ContentValues values1,String selection,String[] selectionArgs) {
        
    	int count = 0;
    	
    	
        try {
        	
        // beginTransaction sits inside the try, so if it throws, the finally block still calls
        // endTransaction.
        database.beginTransaction();
        	
        // 수행하는 부분
        count = database.update(table_name,values1,selection,selectionArgs);
        database.setTransactionSuccessful();
        	
        }catch(Exception e){

            // The error is only printed; the transaction then ends without
            // setTransactionSuccessful, so any partial change rolls back and count stays 0.
            e.printStackTrace();
            
        } finally {
            database.endTransaction();
        }
        
        
        // Callers such as updateOrder map this count to 1 or -1.
        return count;
    }
	
	
	
    /**
     * Deletes the rows that match selection inside a transaction and returns the number removed. A
     * null selection removes every row.
     */
    public int delete(String table_name, String selection, String[] selectionArgs) {
        database.beginTransaction();
        try {
              int count = database.delete(table_name, selection, selectionArgs);
              database.setTransactionSuccessful();
              return count;
        }
        finally {
              // Exceptions from delete are not caught here; endTransaction rolls the change back
              // and the exception reaches the caller.
              database.endTransaction();
        }
    }
		
}
