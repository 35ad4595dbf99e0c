package com.telvitec.app.util

/**
 * Direct stream URL of the radio broadcast.
 */
object RadioStreams {
    /**
     * Fixed at build time; changing the stream means rebuilding the app.
     */
    const val ACTIVE_STREAM = "https://stream.example/radio-stream"
}
