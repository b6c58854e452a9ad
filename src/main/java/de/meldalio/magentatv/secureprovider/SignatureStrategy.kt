package de.meldalio.magentatv.secureprovider

import android.content.Context
import android.content.pm.Signature

interface SignatureStrategy {

    fun signatureFor(context: Context, packageName: String): Signature

    object Factory {

        /**
         * Lazy, so only the strategy actually returned is constructed.
         */
        private val androidOSignatureStrategyImpl by lazy { AndroidOSignatureStrategy() }
        private val androidPSignatureStrategyImpl by lazy { AndroidPSignatureStrategy() }

        // API level 28 is Android P
        fun forSdkVersion(sdkVersion: Int): SignatureStrategy = if (sdkVersion >= 28) androidPSignatureStrategyImpl else androidOSignatureStrategyImpl
    }
}
