package com.quadavio.gameupdate.core

import android.app.Application

/**
 * The game's Application, set by the game before it first calls the update SDK.
 */
object GameUpdateGlobalContext {
    lateinit var application: Application
}
