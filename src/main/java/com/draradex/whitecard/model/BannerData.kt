package com.draradex.whitecard.model

import com.draradex.apparms.widget.banner.Banner

/**
 * 首页运营位: jumpType 1 jumpContent is a url, 2 it is HTML.
 */
data class BannerData(
    override val imageUrl: String? = "",
    val jumpType: Int = 0,
    val jumpContent: String = ""
) : Banner
