/*
 * One page of results: the items plus page, pageSize and total, empty or zero by default.
 */
package com.draradex.whitecard.net

data class PagingResult<T>(val list: List<T> = ArrayList(), val page: Int = 0,
                           val pageSize: Int = 0, val total: Int = 0)
