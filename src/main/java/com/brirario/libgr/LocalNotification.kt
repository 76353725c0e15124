/*
 * Schedules and cancels one-shot alarms that later broadcast to NotificationReceiver with the
 * text, id and channel name as extras. The context comes from Unity's current activity, so one
 * must exist when either method is called. Both methods build their PendingIntent for the same
 * receiver with the id as request code, so cancel finds the alarm that send set for that id.
 */
package com.brirario.libgr

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.unity3d.player.UnityPlayer
import java.util.Calendar

class LocalNotification {
    fun send( id: Int, sec: Int, text: String, channel: String ) {
        val context = UnityPlayer.currentActivity.applicationContext

        val intent = Intent( context, NotificationReceiver::class.java )
        intent.putExtra( NotificationReceiver.keyText, text )
        intent.putExtra( NotificationReceiver.keyId, id )
        intent.putExtra( NotificationReceiver.keyChannel, channel )

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add( Calendar.SECOND, sec )

        // FLAG_UPDATE_CURRENT with an id already pending swaps in the new extras, and set with
        // that PendingIntent replaces the earlier alarm.
        val broadcast = PendingIntent.getBroadcast(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val am = context.getSystemService( Context.ALARM_SERVICE ) as AlarmManager
        am.set( AlarmManager.RTC_WAKEUP, calendar.timeInMillis, broadcast )
    }

    fun cancel( id: Int ) {
        val context = UnityPlayer.currentActivity.applicationContext

        val broadcast = PendingIntent.getBroadcast(
            context, id, Intent( context, NotificationReceiver::class.java ),
            PendingIntent.FLAG_UPDATE_CURRENT )
        val am = context.getSystemService( Context.ALARM_SERVICE ) as AlarmManager
        am.cancel( broadcast )
        // The PendingIntent itself is also cancelled so it cannot be reused.
        broadcast.cancel()
    }

}
