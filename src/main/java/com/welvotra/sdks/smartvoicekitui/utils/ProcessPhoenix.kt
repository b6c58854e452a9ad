package com.welvotra.sdks.smartvoicekitui.utils

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Starts the intents passed in its extras, then kills the app's process.
 */
class ProcessPhoenix : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intents =
            intent.getParcelableArrayListExtra<Intent>("phoenix_restart_intents")
        startActivities(intents?.toTypedArray())
        finish()
        // Exits only after the intents are queued and this activity finishes, so they launch in a
        // new process.
        Runtime.getRuntime().exit(0)
    }

}
