/*
 * Checks OverrideActivity and PermissionManager under Robolectric. The manifest sends both the
 * launcher and the URL intent to OverrideActivity, and GetUrlScheme reports the URL that started
 * or last resumed it. PermissionManager is called without an activity, yet each of its tests reads
 * the effects from the shadow of game, the only activity those tests build. Permission answers
 * reach Unity as UnitySendMessage calls, which are read here from the console output.
 */
package com.brirario.libgr

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith( RobolectricTestRunner::class )
class OverrideActivityTest {
    /**
     * The controller is kept rather than the activity, and get() returns the same activity on
     * every call.
     */
    private val game = Robolectric.buildActivity( OverrideActivity::class.java ).setup()

    /**
     * Android only matches an intent to a filter that declares all of its categories, so adding
     * BROWSABLE makes resolution also require that category.
     */
    private fun url( id: Int ) =
        Intent( Intent.ACTION_VIEW, Uri.parse( "com.brirario.actpop://local?id=$id" ) ).addCategory( Intent.CATEGORY_BROWSABLE )

    @Test
    fun getUrlSchemeReturnsTheUrlThatOpenedTheGame() {
        val pm = game.get().packageManager
        assertEquals( OverrideActivity::class.java.name, pm.getLaunchIntentForPackage( "com.brirario.libgr" )!!.component!!.className )
        assertEquals( OverrideActivity::class.java.name, pm.resolveActivity( url( 3 ), 0 )!!.activityInfo.name )
        // Launched without a URL, the game sees null.
        assertNull( game.get().GetUrlScheme() )

        val opened = Robolectric.buildActivity( OverrideActivity::class.java, url( 3 ) ).setup()
        assertEquals( "com.brirario.actpop://local?id=3", opened.get().GetUrlScheme() )
        // Pausing, delivering a new intent and resuming replaces the reported URL, so id 3 becomes
        // id 4.
        opened.pause().newIntent( url( 4 ) ).resume()
        assertEquals( "com.brirario.actpop://local?id=4", opened.get().GetUrlScheme() )
    }

    @Test
    fun checkPermissionFollowsTheGrant() {
        assertFalse( PermissionManager.checkPermission( CAMERA ) )
        // Granting on the running application changes the answer without rebuilding the activity.
        shadowOf( game.get().application ).grantPermissions( CAMERA )
        assertTrue( PermissionManager.checkPermission( CAMERA ) )
    }

    @Test
    fun requestPermissionSendsTheAnswerToUnity() {
        PermissionManager.requestPermission( CAMERA )
        val request = shadowOf( game.get() ).lastRequestedPermission
        // Requests use request code 0, which is the only code the result handler answers below.
        assertEquals( 0, request.requestCode )
        assertArrayEquals( arrayOf( CAMERA ), request.requestedPermissions )

        // The stand-in prints each UnitySendMessage as Unity would deliver it.
        val out = ByteArrayOutputStream()
        // The real console is kept so it can be restored once the messages have been captured.
        val console = System.out
        System.setOut( PrintStream( out ) )
        game.get().onRequestPermissionsResult( 0, arrayOf( CAMERA ), intArrayOf( PERMISSION_GRANTED ) )
        game.get().onRequestPermissionsResult( 0, arrayOf( CAMERA ), intArrayOf( PERMISSION_DENIED ) )
        // The four results give three messages: granted, denied, and denied again for empty
        // arrays, while request code 1 sends nothing at all.
        game.get().onRequestPermissionsResult( 0, arrayOf(), intArrayOf() )
        game.get().onRequestPermissionsResult( 1, arrayOf( CAMERA ), intArrayOf( PERMISSION_GRANTED ) )
        System.setOut( console )
        assertEquals( listOf( "PERMISSION_GRANTED", "PERMISSION_DENIED", "PERMISSION_DENIED" ).joinToString( "" ) {
            "UnitySendMessage( PermissionManager, RequestCallbackInternal, $it )\n" }, out.toString() )
    }

    @Test
    fun shouldShowRequestPermissionRationaleAsksAndroid() {
        // Only CAMERA is set to true, so any other permission keeps the default of false.
        shadowOf( game.get().packageManager ).setShouldShowRequestPermissionRationale( CAMERA, true )
        assertTrue( PermissionManager.shouldShowRequestPermissionRationale( CAMERA ) )
        assertFalse( PermissionManager.shouldShowRequestPermissionRationale( "android.permission.READ_CONTACTS" ) )
    }

    @Test
    fun openSettingsStartsTheAppDetailsPage() {
        PermissionManager.openSettings()
        val started = shadowOf( game.get() ).nextStartedActivity
        assertEquals( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action )
        // The settings page is addressed by the package name with a package: scheme.
        assertEquals( "package:com.brirario.libgr", started.dataString )
    }
}
