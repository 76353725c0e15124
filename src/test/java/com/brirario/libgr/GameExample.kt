// The start: does the Unity game's part, and no more, on Robolectric, and prints what the game sees.
// Run by README's `mvn -q test -Dtest=GameExample`; the test run leaves it out, as it asserts nothing.
package com.brirario.libgr

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration

@RunWith( RobolectricTestRunner::class )
class GameExample {
    @Test
    fun play() {
        ShadowAlarmManager.setAutoSchedule( true )
        // Android starts the game's launcher activity.
        val game = Robolectric.buildActivity( OverrideActivity::class.java ).setup()
        val activity = game.get()

        // The game's scripts.
        LocalNotification().send( 1, 30, "Your energy is full", "News" )
        val permission = Manifest.permission.POST_NOTIFICATIONS
        println( "checkPermission: " + PermissionManager.checkPermission( permission ) )
        PermissionManager.requestPermission( permission )
        // The player allows it in the system dialog.
        shadowOf( activity.application ).grantPermissions( permission )
        activity.onRequestPermissionsResult( 0, arrayOf( permission ), intArrayOf( PackageManager.PERMISSION_GRANTED ) )
        println( "GetUrlScheme at launch: " + activity.GetUrlScheme() )

        // Thirty seconds later the alarm fires.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 30 ) )
        val nm = activity.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
        val posted = shadowOf( nm ).getNotification( 1 )
        println( "Notification: " + posted.extras.getString( Notification.EXTRA_TITLE ) + ": " +
            posted.extras.getString( Notification.EXTRA_TEXT ) )

        // The player taps it, and Android hands its URL to the running game.
        posted.contentIntent.send()
        game.pause().newIntent( shadowOf( activity.application ).nextStartedActivity ).resume()
        println( "GetUrlScheme after the tap: " + activity.GetUrlScheme() )
    }
}
