/*
 * A Unity activity that records the launching deep-link URL on each resume and forwards the result
 * of permission request code 0 to Unity. onNewIntent stores the new intent so that the following
 * onResume reads its data. GetUrlScheme returns the value from the last resume, which is null when
 * no URI was present.
 */
package com.brirario.libgr

import android.content.Intent
import android.content.pm.PackageManager
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity

class OverrideActivity: UnityPlayerActivity() {
    var urlStr: String? = null

    override fun onResume() {
        super.onResume()
        urlStr = UnityPlayer.currentActivity.intent?.data?.toString()
    }

    override fun onNewIntent( intent: Intent? ) {
        super.onNewIntent( intent )
        setIntent( intent )
    }

    fun GetUrlScheme(): String? { return urlStr }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults )
        when {
            requestCode == 0 -> {
                val msg = when {
                    // Only the first result is checked, and an empty result array, as from an
                    // interrupted request, counts as denied.
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    -> "PERMISSION_GRANTED"
                    else
                    -> "PERMISSION_DENIED"
                }

                UnityPlayer.UnitySendMessage(
                    "PermissionManager",
                    "RequestCallbackInternal",
                    msg
                )
            }
        }

    }
}
