/*
 * Static entry points for Unity to check, request and ask about the rationale for runtime
 * permissions, and to open the app's settings page. Below API 23 permissions are granted at
 * install, so check returns true, request does nothing and rationale returns false. Requests
 * always use code 0, which OverrideActivity turns into a message back to Unity.
 */
package com.brirario.libgr

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic

class PermissionManager {
    companion object {
        @JvmStatic
        fun checkPermission( permission: String ): Boolean {
            return when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> true
                else -> UnityPlayer.currentActivity.applicationContext.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED
            }
        }

        @JvmStatic
        fun requestPermission( permission: String ) {
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> { }
                else -> UnityPlayer.currentActivity.requestPermissions( arrayOf( permission ), 0 )
            }
        }

        /**
         * This is true only after an earlier denial that was not marked as permanent.
         */
        @JvmStatic
        fun shouldShowRequestPermissionRationale( permission: String ): Boolean {
            return when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> false
                else -> UnityPlayer.currentActivity.shouldShowRequestPermissionRationale( permission )
            }
        }

        @JvmStatic
        fun openSettings() {
            // The package URI picks this app's details screen, where permissions can still be
            // granted after requests stop showing.
            val intent = Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS ).apply {
                data = Uri.fromParts( "package", UnityPlayer.currentActivity.packageName, null )
            }
            UnityPlayer.currentActivity.startActivity( intent )
        }
    }
}
