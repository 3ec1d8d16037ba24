/*
 * Runs PlayFileClient requests off the main thread and reports each outcome to a caller-supplied
 * callback on the main thread. Each public method launches one coroutine in the helper's own IO
 * scope, awaits the client call, then switches to the main dispatcher to invoke exactly one
 * callback method.
 */
package com.obbefen.amapnavi.network

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayFileClientHelper(
    context: Context,
    serverHost: String,
    serverPort: Int = 2346
) {
    private val client = PlayFileClient(context, serverHost, serverPort)
    /**
     * All client calls run in this scope, so callers never block the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    interface FileListCallback {
        fun onSuccess(files: List<String>)
        fun onError(error: String)
    }

    interface CommandCallback {
        fun onSuccess()
        fun onError(error: String)
    }

    fun getFileList(callback: FileListCallback) {
        scope.launch {
            try {
                val files = client.getFileList()
                withContext(Dispatchers.Main) { callback.onSuccess(files) }
            } catch (e: Exception) {
                // A null exception message becomes "Unknown error", so onError always receives a
                // non-null string.
                withContext(Dispatchers.Main) { callback.onError(e.message ?: "Unknown error") }
            }
        }
    }

    fun sendPlayCommand(side: String, fileName: String, callback: CommandCallback) {
        scope.launch {
            try {
                val success = client.sendPlayCommand(side, fileName)
                withContext(Dispatchers.Main) {
                    // A false result from the client is reported through onError rather than
                    // thrown.
                    if (success) callback.onSuccess() else callback.onError("Server returned failure")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { callback.onError(e.message ?: "Unknown error") }
            }
        }
    }
}
