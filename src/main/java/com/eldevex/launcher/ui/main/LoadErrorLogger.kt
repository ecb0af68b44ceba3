package com.eldevex.launcher.ui.main

import com.squareup.picasso.e_2

class LoadErrorLogger : e_2 {
    override fun a(e: Exception?) {
        e?.printStackTrace()
    }
}
