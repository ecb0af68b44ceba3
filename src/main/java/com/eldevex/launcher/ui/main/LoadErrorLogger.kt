/*
 * Prints the stack trace of any Picasso image load failure and ignores successes.
 */
package com.eldevex.launcher.ui.main

import com.squareup.picasso.Callback

class LoadErrorLogger : Callback {
    override fun onSuccess() {
    }

    override fun onError(e: Exception?) {
        e?.printStackTrace()
    }
}
