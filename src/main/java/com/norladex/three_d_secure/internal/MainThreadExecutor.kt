/*
 * Runs tasks on the Android main thread by posting them, so even calls made there run later, not
 * inline.
 */
package com.norladex.three_d_secure.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor(private val handler: Handler = Handler(Looper.getMainLooper())) : Executor {
    override fun execute(r: Runnable) {
        handler.post(r)
    }
}
