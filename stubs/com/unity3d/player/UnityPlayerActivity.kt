// Stands in for Unity's UnityPlayerActivity, which the game (the host) supplies: the activity the game
// runs in. It is compiled beside libgr so the plug-in builds and runs here, and is kept out of its jar.
package com.unity3d.player

import android.app.Activity
import android.os.Bundle

open class UnityPlayerActivity: Activity() {
    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        UnityPlayer.currentActivity = this
    }
}
