/*
 * Holds the multipart/form-data MediaType, parsed once when the object first loads.
 */
package com.draradex.whitecard.net

import okhttp3.MediaType

object MedialType {
    val MULTIPART_FORM_DATA: MediaType = MediaType.parse("multipart/form-data")!!
}
