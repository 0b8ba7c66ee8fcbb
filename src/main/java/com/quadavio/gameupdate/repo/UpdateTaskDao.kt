package com.quadavio.gameupdate.repo

/**
 * One update task: its id, status code and the file it writes.
 */
data class UpdateTaskRecord(
    val taskId: String,
    val status: Int,
    val apkPath: String,
)

class UpdateTaskDao(private val helper: UpdateDatabase) {

    /** The records of earlier tasks for the same app, type, target version and file md5. */
    fun queryResumeTaskRecord(appCode: String, type: Int, targetVersion: String, md5: String): List<UpdateTaskRecord> {
        val records = mutableListOf<UpdateTaskRecord>()
        helper.readableDatabase.query(
            TABLE,
            arrayOf("task_id", "status", "apk_path"),
            "app_code = ? AND type = ? AND target_version = ? AND md5 = ?",
            arrayOf(appCode, type.toString(), targetVersion, md5),
            null, null, null
        ).use {
            while (it.moveToNext()) {
                records.add(UpdateTaskRecord(it.getString(0), it.getInt(1), it.getString(2) ?: ""))
            }
        }
        return records
    }

    fun deleteTaskRecord(taskId: String) {
        helper.writableDatabase.delete(TABLE, "task_id = ?", arrayOf(taskId))
    }

    companion object {
        const val TABLE = "update_task"
    }
}
