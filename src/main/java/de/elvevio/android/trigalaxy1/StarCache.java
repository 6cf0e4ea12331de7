/*
 * Keeps a local SQLite cache of stars, celestial bodies and merchant item prices, reached through
 * one lazily created instance that opens a writable database in its constructor. Lookups run
 * cursor queries on the star, celestialBody and merchantApp tables and turn rows into model
 * objects, while writes insert or update rows built as ContentValues. Merchant prices are written
 * per body, item, shop type and handler, read back as pipe-separated strings, parsed by the
 * CsvDeserializer into an ItemOffer and rebuilt as an Item. The nested open helper creates the
 * three tables and, when upgrading from older schema versions, drops or empties them step by step.
 */
package de.elvevio.android.trigalaxy1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.ItemOffer;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.webservice.CsvDeserializer;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarCache {
	public static  final String merchantAppTable = "merchantApp";
	public static final String databaseName = "TrigalaxyStarCache";
	public static final String starTable = "star";
	public static final String celestialBodyTable = "celestialBody";
	private SQLiteDatabase database;
	private static StarCache instance = null;
	/**
	 * The '|' given here matches the separator findItemTypesOnCelestialBody uses when it joins row
	 * fields.
	 */
	private static CsvDeserializer deserializer = new CsvDeserializer('|');
	private enum MerchantAppRequest{Buy,Sell,Both}
	protected final Logger log = LoggerFactory.getLogger(getClass());
	private Random rnd = new Random();

	/**
	 * 15 * 60 * 1000 = 900000 ms, i.e. fifteen minutes.
	 */
	private long defaultTTL = 15 * 60 * 1000;

	/**
	 * True only when strictly more than 900000 ms have passed since refTimestamp; a timestamp in
	 * the future gives a negative difference and so false.
	 */
	public boolean isTTLExceeded(long refTimestamp) {
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - refTimestamp;

		return diff > defaultTTL;
	}


	/**
	 * Requires the application instance to exist already; getWritableDatabase is what makes the
	 * helper run onCreate or onUpgrade when needed.
	 */
	private StarCache()
	{

		MyOpenHelper helper = new MyOpenHelper(TrigalaxyApplication.getInstance().getApplicationContext());

		database = helper.getWritableDatabase();

	}

	@Override
	protected void finalize() throws Throwable {
		if(database!=null && database.isOpen())
			database.close();
		super.finalize();
	}

	/**
	 * The database is opened on the first call only; later calls reuse the same instance and
	 * connection.
	 */
	public static StarCache getInstance()
	{
		if(instance==null)
			instance = new StarCache();
		return instance;
	}

	public Star findStarById(int starSystemId)
	{

		// The id is concatenated into the selection, so no selection arguments are passed.
		Cursor cur = database.query(starTable, null,  "id="+starSystemId,  null, null, null, null,null);

		// A missing star yields null, not an empty object, so callers must check.
		if (cur.getCount() == 0) {
			cur.close();

			return null;
		}

		Star star =  null;
		Boolean state = cur.moveToFirst();

		if (state) {
			// Only the first matching row is read; the break leaves the loop after one pass.
			do {
				if(cur.getPosition()==cur.getCount() ) break;
				star = new Star(cur);

				break;

			} while (cur.moveToNext());
		}
		cur.close();
		return star;
	}
	public CelestialBody findCelestialBody(int celestialBodyId)
	{

		Cursor cur = database.query(celestialBodyTable, null,  "id="+celestialBodyId,  null, null, null, null,null);

		if (cur.getCount() == 0) {
			cur.close();

			return null;
		}

		CelestialBody cb =  null;
		Boolean state = cur.moveToFirst();

		if (state) {
			do {
				if(cur.getPosition()==cur.getCount() ) break;
				cb = new CelestialBody(cur);

				break;

			} while (cur.moveToNext());
		}
		cur.close();
		return cb;
	}

	/**
	 * Unlike GetCelestialBodyIdList, this returns null rather than an empty list when the star has
	 * no cached bodies.
	 */
	public List<CelestialBody> findCelestialBodies(int starSystemId)
	{
		Cursor cur = database.query(celestialBodyTable, null, "starId=" + starSystemId, null, null, null, null, null);
		if (cur.getCount() == 0) {
			cur.close();
			return null;
		}

		List<CelestialBody> result = new ArrayList<>();
		Boolean state = cur.moveToFirst();

		if (state) {
			do {
				if (cur.getPosition() == cur.getCount()) break;
				CelestialBody cb = new CelestialBody(cur);
				result.add(cb);
				Log.d("TriGalaxy", "found celestialBody in internal cache database: " + cb);

			} while (cur.moveToNext());
		}
		cur.close();
		return result;
	}

	/**
	 * CONFLICT_REPLACE means a body whose primary key id is already stored is replaced whole, with
	 * lastupdate set to the current time in ms.
	 */
	public void addCelestialBodies(List<CelestialBody> system)
	{
		for(CelestialBody c : system) {
			ContentValues cv = c.getAsContentValues();
			cv.put("lastupdate", System.currentTimeMillis()); //current time in milliseconds
			database.insertWithOnConflict(celestialBodyTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Checks for the id first, then inserts when absent or updates the row with that id when
	 * present; each row gets a fresh lastupdate.
	 */
	public void saveOrUpdateCelestialBodies(List<CelestialBody> system)
	{
		for(CelestialBody c : system) {
			ContentValues cv = c.getAsContentValues();
			cv.put("lastupdate", System.currentTimeMillis()); //current time in milliseconds
			Cursor cur = database.query(celestialBodyTable, null, "id=" + c.getId(), null, null, null, null, null);
			int found = cur.getCount();
			cur.close();

			if (found == 0) {
				database.insertWithOnConflict(celestialBodyTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			} else {
				database.updateWithOnConflict(celestialBodyTable, cv, "id=?", new String[]{String.valueOf(c.getId())}, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	public void addStar(Star star)
	{
		// CONFLICT_IGNORE keeps an already stored star with the same id unchanged, including its
		// lastvisit.
		database.insertWithOnConflict(starTable, null, star.getAsContentValues(),  SQLiteDatabase.CONFLICT_IGNORE);
	}


	/**
	 * The lastvisit stamp set here is what getAllStars filters on for visited stars and sorts on
	 * for the time orders.
	 */
	public void notifyStarVisitNow(Star star)
	{
		ContentValues values = new ContentValues();
		values.put("lastvisit", System.currentTimeMillis());
		database.update(starTable, values,  "id=?" , new String[]{Integer.toString(star.getId())});
	}

	/**
	 * Does nothing when pAppVersion is above the merchant app level or the handler name is blank;
	 * otherwise each item is written as one or two rows keyed by body id, name, shop type and
	 * handler.
	 */
	public void addItemListOnCelestialBody(int pCelestialBodyId, List<Item> pItemList, int pAppVersion, String pHandlerName)
	{
		if (pAppVersion > InventoryHolder.GetMerchantAppLevel())
			return;

		if (StringUtils.isBlank(pHandlerName))
        {
            log.warn("called addItemListOnCelestialBody with blank dealer-name!");
            return;
        }

		try {

			for (Item item : pItemList) {
				// An item with both prices positive becomes two rows, one per direction: buy 10
				// and sell 7 give a row with buyvalue 0, sellvalue 7 and a row with buyvalue 10,
				// sellvalue 0.
				if (item.getBuyPrice() > 0 && item.getSellPrice() > 0) {
					//insert two lines into database

					ContentValues sellCv = new ContentValues();
					ContentValues buyCv = new ContentValues();

					sellCv.put("id", pCelestialBodyId);
					buyCv.put("id", pCelestialBodyId);

					sellCv.put("name", item.getName());
					buyCv.put("name", item.getName());

					sellCv.put("buyvalue", 0);
					buyCv.put("buyvalue", item.getBuyPrice());

					sellCv.put("sellvalue", item.getSellPrice());
					buyCv.put("sellvalue", 0);

					// Versions up to 2 store "hangar", later ones "npc";
					// findItemTypesOnCelestialBody reads only hangar rows for versions up to 2.
					sellCv.put("shoptype", (pAppVersion <= 2) ? "hangar" : "npc");
					buyCv.put("shoptype", (pAppVersion <= 2) ? "hangar" : "npc");

					sellCv.put("handlername", pHandlerName);
					buyCv.put("handlername", pHandlerName);

					// The positive-price condition lets the sell row and the buy row of the same
					// item be found and updated separately.
					String sellSelect = "id=? AND name=? AND shoptype=? AND handlername=? AND sellvalue>0";
					String[] sellArgs = new String[]{String.valueOf(sellCv.getAsInteger("id")), String.valueOf(sellCv.getAsString("name")), sellCv.getAsString("shoptype"), sellCv.getAsString("handlername")};
					String buySelect = "id=? AND name=? AND shoptype=? AND handlername=? AND buyvalue>0";
					String[] buyArgs = new String[]{String.valueOf(buyCv.getAsInteger("id")), String.valueOf(buyCv.getAsString("name")), buyCv.getAsString("shoptype"), buyCv.getAsString("handlername")};
					Cursor cursor = database.query(merchantAppTable, null, sellSelect, sellArgs, null, null, null, null);
					// merchantApp has no primary key, so this query is what keeps repeated calls
					// from inserting duplicate rows.
					if (cursor.getCount() >= 1)
						database.update(merchantAppTable, sellCv, sellSelect, sellArgs);
					else
						database.insertWithOnConflict(merchantAppTable, null, sellCv, SQLiteDatabase.CONFLICT_REPLACE);

					cursor.close();
					cursor = database.query(merchantAppTable, null, buySelect, buyArgs, null, null, null, null);
					if (cursor.getCount() >= 1)
						database.update(merchantAppTable, buyCv, buySelect, buyArgs);
					else
						database.insertWithOnConflict(merchantAppTable, null, buyCv, SQLiteDatabase.CONFLICT_REPLACE);

					cursor.close();

					sellCv.clear();
					buyCv.clear();
				} else {
					// Prices below 1 are stored as 0, so buy 0 and sell 5 give one row with
					// buyvalue 0 and sellvalue 5.
					ContentValues cv = new ContentValues();

					cv.put("id", pCelestialBodyId);
					cv.put("name", item.getName());
					cv.put("buyvalue", (item.getBuyPrice() >= 1)?item.getBuyPrice():0);
					cv.put("sellvalue", (item.getSellPrice() >= 1)?item.getSellPrice():0);
					cv.put("shoptype", (pAppVersion <= 2) ? "hangar" : "npc");
					cv.put("handlername", pHandlerName);



					// This selection has no price condition, so it matches every row for the same
					// body, name, shop type and handler and the update rewrites all of them.
					String toCheck = "id=? AND name=? AND shoptype=? AND handlername=?";
					String[] toCheckArgs = new String[]{String.valueOf(cv.getAsInteger("id")), String.valueOf(cv.getAsString("name")), cv.getAsString("shoptype"), cv.getAsString("handlername")};
					Cursor cursor = this.database.query(merchantAppTable, null, toCheck, toCheckArgs, null, null, null, null);

					if (cursor.getCount() >= 1)
						this.database.update(merchantAppTable, cv, toCheck, toCheckArgs);
					else
						this.database.insertWithOnConflict(merchantAppTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					cursor.close();
					cv.clear();

				}

			}// for schleife über items einer liste
		}catch (SQLiteException e){
				// Only SQLiteException is caught; rows written for earlier items before the
				// failure stay, as no transaction wraps the loop.
				log.error("Unable to add items to merchant-db: {} for dealer {}",pItemList,pHandlerName);
				log.error("Database error: ",e);
		}

	}

	/**
	 * Builds one string per matching row in the form
	 * name|0|0|buyvalue|sellvalue|handlername;shoptype, e.g. "Ore|0|0|10|0|dock;npc"; Buy keeps
	 * rows with buyvalue above 0, Sell rows with sellvalue above 0, Both keeps all.
	 */
	private List<String> findItemTypesOnCelestialBody(int celestialBodyId, MerchantAppRequest pRequestType, int pAppVersion)
	{
		List<String> resultlist = new ArrayList<String>();
		String selectionString = "id="+celestialBodyId;

		switch (pRequestType)
		{
			case Buy:
				selectionString += " AND buyvalue>0";
				break;
			case Sell:
				selectionString += " AND sellvalue>0";
				break;
			case Both:
				break;
			default:
				return resultlist;
		}

		// Versions above 2 get no shop-type filter and so see both hangar and npc rows.
		if (pAppVersion <= 2)
			selectionString += " AND shoptype='hangar'";

		Cursor cursor = database.query(merchantAppTable,null,selectionString,null, null, null, null, null);

		// No rows gives an empty list, never null.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return resultlist;
		}


		Boolean state = cursor.moveToFirst();
		if (state) {
			do {
				if (cursor.getPosition() == cursor.getCount()) break;

				// The part before ';' is what the deserializer parses, the shop type after it is
				// split off by findMerchantItems; the two fields in the second and third positions
				// are always the constant "0".
				String resultString =
				cursor.getString(cursor.getColumnIndex("name")) + "|"
						+"0"+"|"
						+"0"+"|"
						+cursor.getString(cursor.getColumnIndex("buyvalue"))+"|"
						+cursor.getString(cursor.getColumnIndex("sellvalue"))+"|"
						+cursor.getString(cursor.getColumnIndex("handlername"))+";"
						+cursor.getString(cursor.getColumnIndex("shoptype"));

				resultlist.add(resultString);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultlist;
	}

	public List<Item> GetMerchantItems(int pCelestialBodyId, int pAppVersion)
	{
		return findMerchantItems(pCelestialBodyId, MerchantAppRequest.Both, pAppVersion);
	}

	public List<Item> GetMerchantItemsToBuy(int pCelestialBodyId, int pAppVersion)
	{
		return findMerchantItems(pCelestialBodyId, MerchantAppRequest.Buy, pAppVersion);
	}

	public List<Item> GetMerchantItemsToSell(int pCelestialBodyId, int pAppVersion)
	{
		return findMerchantItems(pCelestialBodyId, MerchantAppRequest.Sell, pAppVersion);
	}

	/**
	 * Each row string is split on ';': the first part is deserialized into an ItemOffer and the
	 * second, the shop type, becomes the item's owner.
	 */
	private List<Item> findMerchantItems(int pCelestialBodyId, MerchantAppRequest pRequest, int pAppVersion)
	{
		List<Item> itemList = new ArrayList<Item>();
		List<String> requestList = findItemTypesOnCelestialBody(pCelestialBodyId, pRequest, pAppVersion);

		for(String s : requestList)
		{
			String[] splitter = s.split(";");
			ItemOffer offer = new ItemOffer(deserializer.deserialize(splitter[0],new ItemOffer(null)));
			Item item = createItemFromOffer(offer);
			item.setOwner(splitter[1]);

			itemList.add(item);
		}

		return itemList;
	}


	/**
	 * Fills every serialization key of Item: type and name both take the offer's itemtype,
	 * buyValue and sellValue are copied, every other key gets an empty string.
	 */
	private Item createItemFromOffer(ItemOffer pOffer)
	{
		String[] fieldList = Item.findSerializationKeys();
		Map<String, String> dataMap = new HashMap<String, String>();

		for ( String key : fieldList ) {
			if (StringUtils.equalsIgnoreCase("type", key))
			{
				dataMap.put(key, pOffer.get("itemtype"));
			} else if (StringUtils.equalsIgnoreCase("name", key))
			{
				dataMap.put(key, pOffer.get("itemtype"));
			} else if (StringUtils.equalsIgnoreCase("buyValue", key))
			{
				dataMap.put(key, pOffer.get("buyValue"));
			} else if (StringUtils.equalsIgnoreCase("sellValue", key))
			{
				dataMap.put(key, pOffer.get("sellValue"));
			} else
			{
				dataMap.put(key,"");
			}
		}

		Item item=new Item(dataMap);

        // A buy value above the sell value marks an item the shop sells to the user; buy 10, sell
        // 0 gives shop-to-user and not sellable, while buy 0, sell 7 or equal values give sellable
        // and user-to-shop.
        Boolean itemToBuy = (CommonUtil.getAsInt(pOffer.get("buyValue") ) > CommonUtil.getAsInt(pOffer.get("sellValue") ));
        item.setSellable( !itemToBuy );

        item.setShopToUser(itemToBuy);
        item.setUserToShop(!itemToBuy);
		return item;
	}

	/**
	 * Returns only the ids of the bodies cached for the star, or an empty list when there are
	 * none.
	 */
	public List<Integer> GetCelestialBodyIdList(int pStarId)
	{
		List<Integer> resultlist = new ArrayList<Integer>();
		String statement = "starid =" + pStarId;
		Cursor cursor = database.query(celestialBodyTable, new String[]{"id"}, statement, null, null, null, null, null);

		if (cursor.getCount() == 0) {
			cursor.close();

			return resultlist;
		}


		Boolean state = cursor.moveToFirst();
		if (state) {
			do {
				if (cursor.getPosition() == cursor.getCount()) break;

				Integer resultInteger = cursor.getInt(cursor.getColumnIndex("id"));
				resultlist.add(resultInteger);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultlist;
	}

	public List<Star> getAllStars(StarSortOrder pOrderBy,boolean onlyVisited){

		String orderBy = "";
		// A value matching no case leaves orderBy empty, and the length check below then passes
		// null so the query has no ORDER BY.
		switch(pOrderBy){
			case NameASC:
				orderBy = "name ASC";
				break;
			case NameDESC: orderBy = "name DESC";
				break;
			case TimeASC:  orderBy = "lastvisit ASC";
				break;
			case TimeDESC: orderBy = "lastvisit DESC";
				break;
			case FameASC: orderBy = "fame ASC";
				break;
			case FameDESC: orderBy = "fame DESC";
				break;
		}



		List<Star> resultlist = new ArrayList<Star>();

		// Rows with id 0 are always left out; onlyVisited also drops stars whose lastvisit is
		// still the default 0.
		Cursor cursor = database.query(starTable, null, "id != 0 "+ (onlyVisited ? " and lastvisit!=0" : ""),  null, null, null, orderBy.length() > 1 ? orderBy : null,null);

		if (cursor.getCount() == 0) {
			cursor.close();

			return resultlist;
		}


		Boolean state = cursor.moveToFirst();
		if (state) {
			do {
				if(cursor.getPosition()==cursor.getCount() ) break;
				resultlist.add(new Star(cursor));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultlist;
	}

	/**
	 * Picks a star uniformly at random from the whole table, falling back to a fixed name when the
	 * table is empty.
	 */
	public String findRandomStarName() {
		List<Star> list = getAllStars(StarSortOrder.NameASC, false);
		if(list.isEmpty()){
			return "Xeron Aleph";
		}
		return list.get(rnd.nextInt(list.size())).getName();
	}

	public enum StarSortOrder{
		NameASC,
		NameDESC,
		TimeASC,
		TimeDESC,
		FameASC,
		FameDESC
	}

     /**
      * onUpgrade runs for databases created with a version below 11.
      */
     public class MyOpenHelper extends SQLiteOpenHelper{

		private static final int DATABASE_VERSION = 11;

		MyOpenHelper(Context context) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {



			// lastvisit defaults to 0, which is the value getAllStars treats as never visited.
			String sql = "create table if not exists "+starTable+"(id integer primary key, name varchar,classification varchar, x real, y real, z real, lastvisit integer default 0, fame integer, sector integer, interestRating integer, mainSystem integer default 0, xCoordinate2D integer, yCoordinate2D integer);";
			db.execSQL(sql);
			Log.d("TriGalaxy", "prepare new table: "+ StarCache.starTable+"\n with : "+sql);

			sql = "create table if not exists "+ StarCache.celestialBodyTable+"(id integer primary key, name text,type text, starId integer key, orbitalId integer,subtype varchar(20),look integer, influence varchar, opt integer, quarantine integer, lastupdate integer);";
			db.execSQL(sql);
			Log.d("TriGalaxy", "prepare new table: "+ StarCache.celestialBodyTable+"\n with : "+sql);

			sql = "create table if not exists "+StarCache.merchantAppTable+"(id integer , name text, buyvalue integer, sellvalue integer, shoptype text, handlername text)";
			db.execSQL(sql);
			Log.d("TriGalaxy", "prepare new table for first time : "+StarCache.merchantAppTable+"\n with : "+sql);
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d("TriGalaxy", "Check for database upgrade for DATABASE_VERSION(" + DATABASE_VERSION + ")");
			Log.d("TriGalaxy", "db-Version : " + db.getVersion());
            Log.d("TriGalaxy", "oldVersion : " + oldVersion);
            Log.d("TriGalaxy", "newVersion : " + newVersion);

			// The version checks are cumulative, so a database at version 7 passes through all
			// four blocks in order.
			if(oldVersion < 8)
			{
				Log.d("TriGalaxy", "old table was deleted");
				String sql = "drop table " + merchantAppTable;
				db.execSQL(sql);
				sql = "create table "+StarCache.merchantAppTable+"(id integer , name text, buyvalue integer, sellvalue integer, shoptype text, handlername text)";
				db.execSQL(sql);
				Log.d("TriGalaxy", "prepare new table on updatemechanism : "+StarCache.merchantAppTable+"\n with : "+sql);
			}
			// Version 9 empties the cached bodies and merchant prices so they are fetched again.
			if(oldVersion < 9)
			{
				String sql = "delete from " + celestialBodyTable;
				db.execSQL(sql);
				sql = "delete from " + merchantAppTable;
				db.execSQL(sql);
			}
			// Recreates celestialBody with the current column set.
			if(oldVersion < 10)
			{
				String sql = "drop table " + celestialBodyTable;
				db.execSQL(sql);

				sql = "create table if not exists "+ StarCache.celestialBodyTable+"(id integer primary key, name text,type text, starId integer key, orbitalId integer,subtype varchar(20),look integer, influence varchar, opt integer, quarantine integer, lastupdate integer);";
				db.execSQL(sql);
			}
			// Dropping and recreating the star table also discards every stored lastvisit.
			if(oldVersion < 11)
			{
				String sql = "delete from " + starTable;
				db.execSQL(sql);

				sql = "drop table " + starTable;
				db.execSQL(sql);

                sql = "create table if not exists "+starTable+"(id integer primary key, name varchar,classification varchar, x real, y real, z real, lastvisit integer default 0, fame integer, sector integer, interestRating integer, mainSystem integer default 0, xCoordinate2D integer, yCoordinate2D integer);";
                db.execSQL(sql);
            }
		}

	}

}
