/*
 * Posts a notification when a scheduled alarm broadcast arrives. The title is the app's label, and
 * the body and id come from the extras that LocalNotification sets. Tapping the notification sends
 * a VIEW intent for the app's URL scheme, with the id carried as a query parameter.
 */
package com.brirario.libgr

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat

class NotificationReceiver: BroadcastReceiver() {
    companion object {
        val keyText = "NOTIFY_TEXT"
        val keyId = "NOTIFY_ID"
        val keyChannel = "NOTIFY_CHANNEL"

        val urlScheme = "com.brirario.actpop://"
        val channelId = "default"
    }

    override fun onReceive( context: Context, intent: Intent ) {
        val pm = context.packageManager
        val appInfo = pm.getApplicationInfo( context.packageName, PackageManager.GET_META_DATA )
        val title = appInfo.loadLabel( pm ).toString()

        val text = intent.getStringExtra( keyText )
        // A broadcast without an id posts under 0.
        val id = intent.getIntExtra( keyId, 0 )
        val channel = intent.getStringExtra( keyChannel )
        // Tapping the notification opens the app through its URL scheme
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent( Intent.ACTION_VIEW, Uri.parse( urlScheme + "local?id=" + id ) ).apply {
                addCategory( Intent.CATEGORY_BROWSABLE )
            },
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The small icon is looked up by resource name at run time, and getIdentifier yields 0 if
        // no such mipmap exists.
        val smallIcon = context.resources.getIdentifier(
            "apri_push_icon","mipmap",context.packageName )
        val largeIcon = appInfo.icon
        val bm = BitmapFactory.decodeResource( context.resources, largeIcon )

        val nm = context.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
        // Notification channels exist only from API 26. Creating the channel again with the same
        // id only updates its name, so every notification shares the "default" channel and the
        // extra merely renames it.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            val notiChannel = NotificationChannel( channelId, channel, NotificationManager.IMPORTANCE_DEFAULT )
            nm.createNotificationChannel( notiChannel )
        }

        val notification = NotificationCompat.Builder( context, channelId )
            .setContentIntent( pendingIntent )
            .setTicker( text )
            .setContentTitle( title )
            .setContentText( text )
            .setSmallIcon( smallIcon )
            .setLargeIcon( bm )
            .setWhen( System.currentTimeMillis() )
            .setDefaults( Notification.DEFAULT_ALL )
            .setAutoCancel( true )
            .build()
        // Posting with an id already shown replaces that notification. The content intent's URI
        // differs by id, so each id keeps its own PendingIntent even though all use request code
        // 0.
        nm.notify( id, notification )
    }
}
