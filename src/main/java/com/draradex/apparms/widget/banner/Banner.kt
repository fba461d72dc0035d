package com.draradex.apparms.widget.banner

/**
 * One item of HomeBanner: the image shown for it.
 */
interface Banner {
    val imageUrl: String?
}
