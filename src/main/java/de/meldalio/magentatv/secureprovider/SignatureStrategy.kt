/*
 * Chooses how a package's signature is read based on SDK level: level P and above use one
 * implementation and lower levels use another, each created lazily once and then reused.
 */
package de.meldalio.magentatv.secureprovider

import android.content.Context
import android.content.pm.Signature
import android.os.Build

interface SignatureStrategy {

    fun signatureFor(context: Context, packageName: String): Signature

    object Factory {

        private val androidOSignatureStrategyImpl by lazy { AndroidOSignatureStrategy() }
        private val androidPSignatureStrategyImpl by lazy { AndroidPSignatureStrategy() }

        fun forSdkVersion(sdkVersion: Int): SignatureStrategy = if (sdkVersion >= Build.VERSION_CODES.P) androidPSignatureStrategyImpl else androidOSignatureStrategyImpl
    }
}
