/*
 * Response body holding whether a phone exists; false by default.
 */
package com.draradex.whitecard.model

data class PhoneExists(val exist: Boolean = false)
