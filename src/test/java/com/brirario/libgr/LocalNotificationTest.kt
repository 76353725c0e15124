/*
 * Checks under Robolectric that LocalNotification.send schedules one RTC_WAKEUP alarm per id, that
 * the notification is posted only when the main looper's clock reaches the delay, and what it then
 * carries: channel, title, text, icons, auto-cancel flag and tap intent. A second test checks that
 * a repeated id replaces its alarm and that cancel removes only its own id.
 */
package com.brirario.libgr

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration

@RunWith( RobolectricTestRunner::class )
class LocalNotificationTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts from its own freshly
     * set-up activity.
     */
    private val game = Robolectric.buildActivity( OverrideActivity::class.java ).setup().get()
    private val alarms = shadowOf( game.getSystemService( AlarmManager::class.java ) )
    private val nm = game.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager

    /**
     * Kotlin runs this after the three property initializers above, in declaration order, so
     * auto-scheduling is on before any test body runs.
     */
    init { ShadowAlarmManager.setAutoSchedule( true ) }

    /**
     * idleFor moves the main looper's clock forward by sec seconds and runs what became due, so
     * passSeconds(0) runs only what is already due.
     */
    private fun passSeconds( sec: Long ) = shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( sec ) )

    /**
     * Gives null rather than throwing when no notification with that id is posted.
     */
    private fun shownText( id: Int ) = shadowOf( nm ).getNotification( id )?.extras?.getString( Notification.EXTRA_TEXT )

    @Test
    fun sentNotificationIsShownWhenItsAlarmFires() {
        LocalNotification().send( 7, 60, "Your energy is full", "News" )

        assertEquals( AlarmManager.RTC_WAKEUP, alarms.scheduledAlarms.single().type )
        // At 59 of the 60 seconds nothing is posted yet, and the 60th second posts it, which shows
        // the second argument of send is a delay in seconds.
        passSeconds( 59 )
        assertNull( shadowOf( nm ).getNotification( 7 ) )
        passSeconds( 1 )

        val shown = shadowOf( nm ).getNotification( 7 )
        assertEquals( "default", shown.channelId )
        assertEquals( "News", nm.getNotificationChannel( "default" ).name )
        // The title is not an argument of send, while the third argument becomes the text.
        assertEquals( "libgr", shown.extras.getString( Notification.EXTRA_TITLE ) )
        assertEquals( "Your energy is full", shownText( 7 ) )
        assertEquals( "apri_push_icon", game.resources.getResourceEntryName( shown.smallIcon.resId ) )
        assertNotNull( shown.getLargeIcon() )
        assertEquals( Notification.FLAG_AUTO_CANCEL, shown.flags and Notification.FLAG_AUTO_CANCEL )
        // Tapping opens a VIEW intent whose query carries the id, here 7; OverrideActivityTest
        // reads such a URL back through GetUrlScheme.
        val tap = shadowOf( shown.contentIntent ).savedIntent
        assertEquals( "android.intent.action.VIEW com.brirario.actpop://local?id=7", tap.action + " " + tap.dataString )
    }

    @Test
    fun sameIdReplacesItsAlarmAndCancelRemovesOnlyThatId() {
        val notification = LocalNotification()
        notification.send( 1, 10, "old", "News" )
        notification.send( 1, 10, "new", "News" )
        notification.send( 2, 10, "other", "News" )
        notification.send( 3, 10, "cancelled", "News" )
        notification.cancel( 3 )
        // The second send for id 1 replaces its alarm and cancel(3) removes id 3, which leaves one
        // alarm each for ids 1 and 2.
        assertEquals( 2, alarms.scheduledAlarms.size )

        notification.send( 4, 0, "at once", "News" )
        // A delay of 0 is due at once, while id 1, due at 10 seconds, is still unposted.
        passSeconds( 0 )
        assertEquals( "at once", shownText( 4 ) )
        assertNull( shownText( 1 ) )

        passSeconds( 10 )
        // After 10 more seconds id 1 shows its latest text, and the cancelled id 3 is never
        // posted.
        assertEquals( listOf( "new", "other", null ), listOf( shownText( 1 ), shownText( 2 ), shownText( 3 ) ) )
    }
}
