/*
 * Drives the token content provider through its Uri interface under Robolectric, switching the
 * calling package between calls to check who may write, read and delete. The first test builds the
 * permission list in code and hands it to the provider through Koin, together with the context.
 * The second test lets the app boot and sign in for real, and takes the list from the
 * configuration metadata. In both tests, sign gives each package a certificate in the shadowed
 * package manager, and the list names a caller by package and by the SHA-1 fingerprint of that
 * certificate.
 */
package secure.access

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import app.core.ServiceLocator
import com.google.gson.JsonParser
import de.meldalio.entertaintv.smartphone.TestVikiApplication
import de.meldalio.entertaintv.smartphone.utils.AppUtils
import de.meldalio.magentatv.secureprovider.SecureContentProvider
import de.meldalio.magentatv.secureprovider.permission.AbstractPermissionProvider
import de.meldalio.magentatv.secureprovider.permission.DtagPermission
import de.meldalio.magentatv.secureprovider.permission.Package
import de.meldalio.magentatv.secureprovider.permission.PermissionProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import start.AppStart
import java.security.MessageDigest

/** The token provider answers the callers its permission list names, by package and certificate, and no one else. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecureContentProviderTest {

    private val authority = "de.meldalio.magentatv.SecureContentProvider"
    /**
     * The two certificates hold different bytes, so the app's own package and the partner packages
     * differ by signature.
     */
    private val partnerCert = Signature(byteArrayOf(1, 2, 3, 4))
    private val ownCert = Signature(byteArrayOf(9, 8, 7, 6))
    /**
     * This is the colon-separated uppercase hex of the SHA-1 digest of the partner certificate,
     * with two digits per byte, and both permission lists carry it next to the package name.
     */
    private val fingerprint = MessageDigest.getInstance("SHA1").digest(partnerCert.toByteArray())
        .joinToString(":") { "%02X".format(it) }

    @After
    fun tearDown() {
        // Stops Koin after each test so that the next test in this process can start it again.
        stopKoin()
    }

    @Test
    fun onlyPermittedCallersReadAndOnlyTheAppItselfWrites() {
        val app = RuntimeEnvironment.getApplication()
        sign(app, app.packageName, ownCert)
        sign(app, "de.partner.tv", partnerCert)
        // This package has the partner's certificate but is not in the list, so a matching
        // certificate under another package name must not be enough.
        sign(app, "de.stranger.app", partnerCert)
        val jwt = Package("de.partner.tv", fingerprint).toPermission("reads the JWT")
        val permissionList = object : AbstractPermissionProvider() {
            // The map goes from object type to package name to permission, and here only the
            // partner package may use auth.jwt.
            override val permissions: Map<String, Map<String, DtagPermission>> = mapOf("auth.jwt" to mapOf("de.partner.tv" to jwt))
            override fun init(context: Context): PermissionProvider = this
        }
        stopKoin() // one the app started in an earlier test of this process
        // The provider gets its context and permission list from Koin, so both are registered
        // before setupContentProvider creates it.
        startKoin { modules(module { single<Context> { app }; single<PermissionProvider> { permissionList } }) }
        val provider = Robolectric.setupContentProvider(SecureContentProvider::class.java, authority)

        shadowOf(provider).setCallingPackage(app.packageName)
        // Writes go through insert, with the value and its expiry as query parameters.
        provider.insert(Uri.parse("content://$authority/auth.jwt?value=token-1&expiresAt=99"), null)
        shadowOf(provider).setCallingPackage("de.stranger.app")
        // This write must have no effect: the partner reads back token-1 and 99 below, not forged
        // and 1.
        provider.insert(Uri.parse("content://$authority/auth.jwt?value=forged&expiresAt=1"), null)
        // A refused delete answers -1 instead of a row count, and a refused query answers null
        // instead of a cursor.
        assertEquals(-1, provider.delete(Uri.parse("content://$authority/auth.jwt"), null, null))
        assertNull(provider.query(Uri.parse("content://$authority/auth.jwt"), null, null, null, null))

        shadowOf(provider).setCallingPackage("de.partner.tv")
        // Column 0 holds the token and column 1 holds its expiry.
        val cursor = provider.query(Uri.parse("content://$authority/auth.jwt"), null, null, null, null)!!
        cursor.moveToFirst()
        assertEquals("token-1", cursor.getString(0))
        assertEquals(99L, cursor.getLong(1))
        // the permission names one object type only
        assertNull(provider.query(Uri.parse("content://$authority/auth.climig"), null, null, null, null))
    }

    /** Right after a sign-in, an app that the configuration's permission list names reads the user's id token. */
    @Test
    @Config(application = TestVikiApplication::class)
    fun aPermittedAppReadsTheIdTokenRightAfterSignIn() {
        val app = RuntimeEnvironment.getApplication()
        sign(app, "de.partner.tv", partnerCert)
        // The list arrives through the configuration metadata, with the same JSON content and
        // fingerprint as the list that the first test builds in code.
        AppStart.startServers().setMetadata("packagePermissions", JsonParser.parseString("""{"permissions": [{"permissionName": "auth.jwt",
            "description": "reads the JWT", "packages": [{"name": "de.partner.tv", "signature": "$fingerprint"}]}]}"""))
        val start = AppStart.toMainScreen()
        val provider = Robolectric.setupContentProvider(SecureContentProvider::class.java, authority)
        shadowOf(provider).setCallingPackage("de.partner.tv")
        val idToken = ServiceLocator.authManager.getCachedToken("openid")!!.idToken
        // Queries the provider on each runUntil step, for up to 5000 ms, until the row holds the
        // signed-in user's id token.
        assertTrue(start.runUntil({ _ -> provider.query(Uri.parse("content://$authority/auth.jwt"), null, null, null, null)!!
            .let { c -> c.moveToFirst() && c.getString(0) == idToken } }, 5000))
        // signing out takes the token away, and its expiry with it
        AppUtils.logoutUser(true)
        val gone = provider.query(Uri.parse("content://$authority/auth.jwt"), null, null, null, null)!!
        gone.moveToFirst()
        // After logout a row still comes back, with an empty token and an expiry of -1.
        assertEquals("", gone.getString(0))
        assertEquals(-1L, gone.getLong(1))
    }

    private fun sign(app: Application, packageName: String, cert: Signature) {
        val signingInfo = Shadow.newInstanceOf(SigningInfo::class.java)
        shadowOf(signingInfo).setSignatures(arrayOf(cert))
        val pm = shadowOf(app.packageManager)
        // Uses the package's info if the package is installed; otherwise it installs a bare
        // PackageInfo and then fetches the package manager's own mutable copy, which is the object
        // that the signing info is set on.
        val info = pm.getInternalMutablePackageInfo(packageName)
            ?: PackageInfo().also { it.packageName = packageName; pm.installPackage(it) }.let { pm.getInternalMutablePackageInfo(packageName) }
        info.signingInfo = signingInfo
    }
}
