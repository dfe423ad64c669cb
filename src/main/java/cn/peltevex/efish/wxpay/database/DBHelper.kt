package cn.peltevex.efish.wxpay.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The user's orders, as VipCheckUtil last had them from the pay server, in the table "info". */
class DBHelper(context: Context) : SQLiteOpenHelper(context, "skyeyemapvip.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table info (orderId text primary key, type text, price text, payTime integer, expireTime integer, state text)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
