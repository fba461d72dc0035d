/*
 * Holds four bank-card strings as a mutable data class that Android can write to and rebuild from
 * a Parcel. The CREATOR companion is the factory Android calls to rebuild instances and arrays.
 */
package com.draradex.whitecard.model.local

import android.os.Parcel
import android.os.Parcelable

data class BankInfoAuth(var name: String = "", var bankId: String = "",
                        var bankCardNum: String = "", var bankPhone: String = "") :
        Parcelable {
    /**
     * Reads the strings in exactly the order writeToParcel writes them. A null string in the
     * parcel throws a NullPointerException through !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(bankId)
        parcel.writeString(bankCardNum)
        parcel.writeString(bankPhone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BankInfoAuth> {
        override fun createFromParcel(parcel: Parcel): BankInfoAuth {
            return BankInfoAuth(parcel)
        }

        override fun newArray(size: Int): Array<BankInfoAuth?> {
            return arrayOfNulls(size)
        }
    }
}
