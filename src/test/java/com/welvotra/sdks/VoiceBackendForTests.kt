package com.welvotra.sdks

import stubs.voice.VoiceBackendStub

/**
 * The one voice backend stand-in of the test run: the kit's services are made once per process,
 * against the first tenant URL they are given, so every voice test talks to the same stand-in.
 */
object VoiceBackendForTests {
    val stub = VoiceBackendStub("tenant-key", setOf("host-token"))
    val baseUrl: String by lazy { stub.start() }
}
