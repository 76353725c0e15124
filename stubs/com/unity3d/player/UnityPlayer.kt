// Stands in for Unity's UnityPlayer, which the game (the host) supplies: only the members that libgr
// calls. It is compiled beside libgr so the plug-in builds and runs here, and is kept out of its jar.
package com.unity3d.player

import android.app.Activity

class UnityPlayer {
    companion object {
        // The activity the game runs in, set by UnityPlayerActivity.onCreate.
        lateinit var currentActivity: Activity

        // Unity hands message to method of the GameObject named gameObject; here it is printed.
        @JvmStatic
        fun UnitySendMessage( gameObject: String, method: String, message: String ) {
            println( "UnitySendMessage( $gameObject, $method, $message )" )
        }
    }
}
