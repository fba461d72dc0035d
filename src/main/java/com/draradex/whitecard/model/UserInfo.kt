/*
 * User record with id, phone and name, each an empty string by default.
 */
package com.draradex.whitecard.model

data class UserInfo(val id: String = "", val phone: String = "", val name: String = "")
