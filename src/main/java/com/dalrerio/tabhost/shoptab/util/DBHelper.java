/*
 * Keeps one shared SQLiteOpenHelper for the shop database, whose onCreate builds the cart and
 * address tables the first time the file is opened; getInstance is the only way to reach it, since
 * the constructor is private.
 */
package com.dalrerio.tabhost.shoptab.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.ApplicationConfig;

/**
 * 商城数据库：购物车 tb_shopping_cart 与收货地址 tb_shopping_address
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "shopping.db";
    private static final int DB_VERSION = 1;
    private static DBHelper instance;

    private DBHelper() {
        // The context is the one ApplicationConfig.getInstance() returns, not a screen passed in
        // by a caller.
        super(ApplicationConfig.getInstance(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized, so two threads calling this for the first time at once still end up sharing a
     * single helper.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every cart column except _id is text, including num and goodsPrice, which ShopCarBiz
        // later reads as number strings.
        db.execSQL("create table tb_shopping_cart (_id integer primary key autoincrement, product_id text, num text, "
                + "shopId text, shopName text, goodsId text, goodsName text, goodsDescribe text, goodsPrice text, "
                + "goodsImg text)");
        db.execSQL("create table tb_shopping_address (_id integer primary key autoincrement, UserName text, "
                + "UserTel text, UserArea text, UserAddress text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
