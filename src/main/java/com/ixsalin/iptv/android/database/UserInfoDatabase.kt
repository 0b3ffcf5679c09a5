/*
 * Keeps each connection's or profile's plan expiry in one SQLite table and reads it back by id;
 * the instance used is the one MyApplication creates lazily.
 */
package com.ixsalin.iptv.android.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixsalin.iptv.android.MyApplication
import com.ixsalin.iptv.android.models.XstreamUserInfoModel

// One user-info row per connection or profile id.
class UserInfoDatabase(context: Context) : SQLiteOpenHelper(context, "user_info.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE ($ID INTEGER PRIMARY KEY, $EXPIRY_DATE TEXT)")
    }

    /**
     * Empty, so an upgrade leaves the table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Null when no row has the id; a stored expiry passes through as text.
     */
    fun getXstreamUserInfo(id: Long): XstreamUserInfoModel? =
        readableDatabase.rawQuery("SELECT $EXPIRY_DATE FROM $TABLE WHERE $ID = ?", arrayOf(id.toString())).use {
            if (it.moveToFirst()) XstreamUserInfoModel(it.getString(0)) else null
        }

    companion object {
        const val TABLE = "user_info"
        const val ID = "id"
        const val EXPIRY_DATE = "expiry_date"

        /**
         * A null context throws.
         */
        fun getInstance(context: Context?) = (context!!.applicationContext as MyApplication).userInfoDatabase
    }
}
