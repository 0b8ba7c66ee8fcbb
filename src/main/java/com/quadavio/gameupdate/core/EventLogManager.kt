/*
 * Sends analytics events through EventLog and can merge in a set of base properties for the
 * current update task. init must run before track, or the lateinit eventLog throws
 * UninitializedPropertyAccessException. initUpdateTask replaces the base properties that later
 * events carry.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.eventlog.EventLog
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.utils.LogHelper

object EventLogManager {
    private lateinit var eventLog: EventLog
    /**
     * Null until initUpdateTask runs; only the most recent task's properties are kept.
     */
    private var tempUpdateBaseProperty: HashMap<String, Any?>? = null

    fun init(context: Context) {
        eventLog = EventLog.getInstance(context, "YOUR_EVENT_LOG_APP_ID", "cn")
    }

    fun initUpdateTask(taskId: String, updateInfo: GameUpdateInfo){
        tempUpdateBaseProperty = hashMapOf(
            "appcode" to updateInfo.appCode,
            "local_version" to updateInfo.localVersion,
            "client_version" to updateInfo.clientVersion,
            "target_version" to updateInfo.targetVersion,
            "channel" to updateInfo.channel,
            "sub_channel" to updateInfo.subChanel,
            "task_id" to taskId,
            "target_sub_channel" to updateInfo.targetChannel
        )
    }

    fun track(eventName: String, property: HashMap<String, Any?>, withTaskProperty: Boolean = true) {
        // content is the caller's own map, so the merged keys and sdk_version are written into it.
        // Base properties overwrite any keys with the same name.
        var content = property
        if(withTaskProperty && tempUpdateBaseProperty != null){
            content.putAll(tempUpdateBaseProperty!!)
        }
        content["sdk_version"] = "1.4.0"
        LogHelper.d("track event [$eventName] content: $content")
        eventLog.event(eventName, content)
    }
}
