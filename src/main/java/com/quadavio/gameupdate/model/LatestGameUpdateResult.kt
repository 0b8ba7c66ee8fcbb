package com.quadavio.gameupdate.model

/**
 * What updateUpdateInfo calls back with: success and the update info, or the failure's message.
 */
data class LatestGameUpdateResult(
    val success: Boolean,
    val updateInfo: GameUpdateInfo? = null,
    val message: String = "",
)
