/*
 * Keeps the shopping cart and the delivery addresses in two SQLite tables, tb_shopping_cart and
 * tb_shopping_address, opened through DBHelper's singleton. Callers share the one instance from
 * getInstance, so the db and cursor fields are shared too: each method overwrites them before it
 * queries and then calls close() to release them. Cart rows are removed by product_id, goodsId or
 * shopId, depending on the method. getProductList regroups the flat cart rows into one entry per
 * shop, each holding that shop's goods.
 */
package com.dalrerio.tabhost.shoptab.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrerio.info.ShopCarGoodsInfo;
import com.dalrerio.info.ShopUserAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车持久层
 * 
 */
public class ShoppingCartDao {
	/**
	 * The database opened by the latest call. It is shared by every caller of the instance and
	 * reassigned by each method.
	 */
	private SQLiteDatabase db;
	private Cursor cursor;

	/**
	 * Declared volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed object.
	 */
	private volatile static ShoppingCartDao instance;
	public static ShoppingCartDao getInstance() {
		if (instance == null) {
			synchronized (ShoppingCartDao.class) {
				// Two threads can both pass the outer check. This second check inside the lock
				// lets only the first of them create the instance.
				if (instance == null) {
					instance = new ShoppingCartDao();
				}
			}
		}
		return instance;
	}

	/**
	 * Releases whatever the db and cursor fields hold. A cursor kept in a local variable, as in
	 * checkGoodsIfExist or getProductList, is not closed here.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}if(cursor!=null){
			cursor.close();
		}
	}

	/**
	 * 获取商品数量
	 */
	public int getGoodsCount() {
		int count=0;
		db = DBHelper.getInstance().getReadableDatabase();
		// count(*) always yields one row with a single column. It is read as a long and then
		// narrowed to int.
		cursor = db.rawQuery("select count(*) from " + "tb_shopping_cart", null);
		if (cursor.moveToFirst()) {
			count = (int) cursor.getLong(0);
		}
		close();
		return count;
	}

	/**
	 * 判断数据库中是否有该项
	 * 
	 * @param productID
	 */
	public boolean isExistGood(String productID) {
		boolean isExist = false;
		if (productID != null) {
			db = DBHelper.getInstance().getReadableDatabase();
			cursor = db.query("tb_shopping_cart", null, "product_id=?", new String[] { productID }, null,
					null, null);
			// moveToFirst is true exactly when at least one row matches, so the rows never need
			// counting. A null productID skips the query and returns false.
			isExist = cursor.moveToFirst();
			close();
		}
		return isExist;
	}
	/**
	 * 判断用户是否填写地址
	 */
	public boolean hasAddress() {
		boolean isHas = false;
		db = DBHelper.getInstance().getReadableDatabase();
		cursor = db.query("tb_shopping_address", new String[]{"UserName"}, null, null, null,
				null, null);
		// Any row in the address table counts, whatever its UserName holds.
		isHas = cursor.moveToFirst();
		close();
		return isHas;
	}
	
	/**
	 * 获取用户填写的收货地址
	 */
	public List<ShopUserAddressInfo> getUserAddress() {
		db = DBHelper.getInstance().getReadableDatabase();
		cursor = db.query("tb_shopping_address", null, null, null, null,
				null, null);
		List<ShopUserAddressInfo> addList=new ArrayList<ShopUserAddressInfo>();
		// Each row becomes one ShopUserAddressInfo, so an empty table yields an empty list.
		if (cursor.moveToFirst()) {
			do {
				ShopUserAddressInfo userAddInfo=new ShopUserAddressInfo();
				userAddInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				userAddInfo.setUserName(cursor.getString(cursor
						.getColumnIndex("UserName")));
				userAddInfo.setUserTel(cursor.getString(cursor
						.getColumnIndex("UserTel")));
				userAddInfo.setUserArea(cursor.getString(cursor
						.getColumnIndex("UserArea")));
				userAddInfo.setUserAddress(cursor.getString(cursor
						.getColumnIndex("UserAddress")));
				addList.add(userAddInfo);
			} while (cursor.moveToNext());
		}
		return addList;
	}
	/**
	 * 删除用户填写的收货地址
	 * 
	 * @param userAddressId
	 */
	public void deleteUserAddress(String userAddressId) {
		db = DBHelper.getInstance().getReadableDatabase();
		db.delete("tb_shopping_address", "_id = ?", new String[] { userAddressId });
	}
	
	public void removeSaneInfo() {
		db = DBHelper.getInstance().getReadableDatabase();
	}
	/**
	 * 保存用户收货地址
	 */
	public void addUserAddress(ShopUserAddressInfo info) {
		db = DBHelper.getInstance().getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("UserName", info.getUserName());
		cv.put("UserTel", info.getUserTel());
		cv.put("UserArea", info.getUserArea());
		cv.put("UserAddress", info.getUserAddress());
		db.insert("tb_shopping_address", null, cv);
		close();
	}
	/**
	 * 修改用户收货地址
	 */
	public void updateUserAddress(ShopUserAddressInfo info) {
		db = DBHelper.getInstance().getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("UserName", info.getUserName());
		cv.put("UserTel", info.getUserTel());
		cv.put("UserArea", info.getUserArea());
		cv.put("UserAddress", info.getUserAddress());
		// The row to change is found by _id. The int id is turned into the query argument, for
		// example 7 becomes "7".
		db.update("tb_shopping_address", cv, "_id = ?", new String[] { String.valueOf(info.getUserId()) });
		close();
	}
	/**
	 * 添加商品
	 */
	public void saveShoppingInfoDetail(String productID, String num,
									   String str_shopID, String str_shopName, String str_goodsID, String str_goodsName,
									   String str_goodsDescribe, String str_goodsPrice, String str_goodLogo) {
		// The insert happens only when both productID and num are non-null and non-empty;
		// otherwise the call does nothing. Each insert adds a new row and is not merged with an
		// existing row for the same product.
		if (productID != null && !"".equals(productID) && num != null
				&& !"".equals(num)) {
			db = DBHelper.getInstance().getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("product_id", productID);
			cv.put("num", num);
			cv.put("shopId", str_shopID);
			cv.put("shopName", str_shopName);
			cv.put("goodsId", str_goodsID);
			cv.put("goodsName", str_goodsName);
			// str_goodsDescribe is stored under goodsDescribe and read back as PdtDesc in getProductList.
			cv.put("goodsDescribe", str_goodsDescribe);
			cv.put("goodsPrice", str_goodsPrice);
			cv.put("goodsImg", str_goodLogo);
			db.insert("tb_shopping_cart", null, cv);
			close();
		}
	}

	
	/**
	 * 判断数据库当中是否存在该商品
	 *
	 * @param str_goodsID 商品ID
	 * @return String
	 */
	public String checkGoodsIfExist(String str_goodsID) {
		String goodsID = null;
		if(str_goodsID!=null){
		db = DBHelper.getInstance().getReadableDatabase();
		// This cursor is local, so it is closed directly below instead of through close().
		Cursor cursor = db.query("tb_shopping_cart", null, "goodsId=?", new String[]{str_goodsID}, null,
				null, null);
			if (cursor.moveToFirst())
			{
				// If any row matches, goodsID ends up equal to the argument; with no match it
				// stays null.
				do {
					goodsID = cursor.getString(cursor.getColumnIndex("goodsId"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return goodsID;
	}

	/**
	 * 删除数据库某商品
	 * 
	 * @param goodsID
	 */
	public void deleteShoppingInfo(String goodsID) {
		if (goodsID != null) {
			db = DBHelper.getInstance().getReadableDatabase();
			// Every row carrying this goodsId is removed, not just one.
			db.delete("tb_shopping_cart", "goodsId =?", new String[] { goodsID });
			close();
		}
	}
	/**
	 * 删除数据库所有
	 */
	public void delAllGoods()
	{
		db = DBHelper.getInstance().getReadableDatabase();
		// A null where clause deletes every cart row.
		db.delete("tb_shopping_cart", null, null);
		close();
	}
	public void deleteGoodList(List<String> goodList){
		if(goodList!=null){
			db = DBHelper.getInstance().getReadableDatabase();
			// One delete is run per entry, keyed by product_id. A repeated entry simply matches
			// nothing the second time.
			for (int i = 0; i < goodList.size(); i++) {
				db.delete("tb_shopping_cart", "product_id =?", new String[] { goodList.get(i) });
			}
			close();
		}
	}
	/**
	 * 更新数据库中某商品的数量
	 * 
	 * @param goodsID
	 * @param num
	 */
	public void updateGoodsNum(String goodsID, String num) {
		// With a valid pair, every row having this goodsId gets the new num.
		if (goodsID != null && !"".equals(goodsID) && num != null
				&& !"".equals(num)) {
			db = DBHelper.getInstance().getReadableDatabase();
			ContentValues cv = new ContentValues();
			if (goodsID != null && !"".equals(goodsID) && num != null
					&& !"".equals(num)) {
				cv.put("num", num);
				db.update("tb_shopping_cart", cv, "goodsId=?",
						new String[] { goodsID });
			}
			close();
		}
	}

	/**
	 * 从数据库中获得相应商品的数量
	 */
	public String  getNumByGoodsID(String str_goodsId) {
		// "1" is the fallback when goodsId is null or no row matches. If several rows match, the
		// first row's num is returned.
		String	str_goodsNum = "1";
		if (str_goodsId == null) {
			str_goodsNum = "1";
		} else {
			db = DBHelper.getInstance().getReadableDatabase();
			cursor = db.query("tb_shopping_cart", new String[] { "num" },
					"goodsId=?", new String[] { str_goodsId }, null, null, null);
			if (cursor.moveToFirst()) {
				str_goodsNum=cursor.getString(0);
			} else {
				close();
				str_goodsNum= "1";
			}
		}
		return str_goodsNum;
	}

	/**
	 * 删除商家所有商品
	 * 
	 * @param shopID
	 */
	public void deleteShopGoods(String shopID) {
		db = DBHelper.getInstance().getReadableDatabase();
		db.delete("tb_shopping_cart", "shopId=?", new String[] { shopID });
		close();
	}

	/**
	 * 获取购物车商品
	 */
	public List<ShopCarGoodsInfo> getProductList()	{
		db = DBHelper.getInstance().getReadableDatabase();
		List<ShopCarGoodsInfo> merList = new ArrayList<ShopCarGoodsInfo>();
		// Grouping by shopId yields one row per distinct shop. Each row becomes a ShopCarGoodsInfo
		// with no goods yet.
		Cursor cursor = db.query("tb_shopping_cart", new String[] { "shopId", "shopName" }, null, null, "shopId",
				null, null);
		if (cursor.moveToFirst()) {
			do {
				ShopCarGoodsInfo item = new ShopCarGoodsInfo();
				String str_shopID = cursor.getString(cursor.getColumnIndex("shopId"));
				item.setMerID(str_shopID);
				String str_shopName = cursor.getString(cursor.getColumnIndex("shopName"));
				item.setMerchantName(str_shopName);
				merList.add(item);
			} while (cursor.moveToNext());
		}
		// Second pass: each shop's cart rows are queried and turned into its goods list. For
		// example, rows (s1,g1), (s2,g2) and (s1,g3) give s1 the goods [g1,g3] and s2 the goods
		// [g2]. setGoods is called only when the shop has at least one row.
		for (int p = 0; p < merList.size(); p++) {
			Cursor c = db.query("tb_shopping_cart", null, "shopId = ?",
					new String[] { merList.get(p).getMerID() }, null, null, null);
			ArrayList<ShopCarGoodsInfo.Goods> goodsList = new ArrayList<ShopCarGoodsInfo.Goods>();
			if (c.moveToFirst()) {
				do {
					ShopCarGoodsInfo.Goods goods_item = new ShopCarGoodsInfo.Goods();
					String str_goodsID = c.getString(c
							.getColumnIndex("goodsId"));
					goods_item.setGoodsID(str_goodsID);
					String str_goodsName = c.getString(c
							.getColumnIndex("goodsName"));
					goods_item.setGoodsName(str_goodsName);
					String str_goodsDescribe = c.getString(c
							.getColumnIndex("goodsDescribe"));
					goods_item.setPdtDesc(str_goodsDescribe);
					String str_goodsPrice = c.getString(c
							.getColumnIndex("goodsPrice"));
					goods_item.setPrice(str_goodsPrice);
					String str_goodsPic = c.getString(c
							.getColumnIndex("goodsImg"));
					goods_item.setGoodsLogo(str_goodsPic);
					// The quantity is read back as the string it was stored as.
					String goodsNumber = c.getString(c
							.getColumnIndex("num"));
					goods_item.setNumber(goodsNumber);
					goodsList.add(goods_item);
				} while (c.moveToNext());
				merList.get(p).setGoods(goodsList);
			}
			c.close();
		}
		cursor.close();
		return merList;
	}
}
