/*
 * Callback for a main menu click, with both positions and names.
 */
package com.android.recycleviewanim

interface MainMenuClickListener {
    fun onMainMenuClick(mainMenuPos: Int, mainMenuSelPos: Int, mainMenuName: String, innerMenuName: String)
}
