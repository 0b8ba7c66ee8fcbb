/*
 * Opens the update SDK's database lazily from the global Application, so
 * GameUpdateGlobalContext.application must be set before db is first read, or the lateinit access
 * throws. The helper owns one UpdateTaskDao, which runs its queries through this helper's readable
 * and writable databases.
 */
package com.quadavio.gameupdate.repo

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object DatabaseManager {
    val db: UpdateDatabase by lazy { UpdateDatabase(GameUpdateGlobalContext.application) }
}

/**
 * The update SDK's own SQLite database: one table of update task records.
 */
class UpdateDatabase(context: Context) : SQLiteOpenHelper(context, "hg_game_update.db", null, 1) {
    private val updateTaskDao = UpdateTaskDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ${UpdateTaskDao.TABLE} (" +
                "task_id TEXT PRIMARY KEY, app_code TEXT, type INTEGER, target_version TEXT, " +
                "md5 TEXT, status INTEGER, apk_path TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun updateTaskDao(): UpdateTaskDao = updateTaskDao
}
