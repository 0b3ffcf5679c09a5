/*
 * Carries a connection's uid and parent profile id between screens as an intent extra, parcelled
 * as two longs.
 */
package com.ixsalin.iptv.android.models

import android.os.Parcel
import android.os.Parcelable

class ConnectionInfoModel() : Parcelable {
    var uid: Long = 0
    var parent_profile_id: Long = 0

    /**
     * Must read in the order writeToParcel writes, or uid and parent id swap.
     */
    private constructor(parcel: Parcel) : this() {
        uid = parcel.readLong()
        parent_profile_id = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(uid)
        dest.writeLong(parent_profile_id)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ConnectionInfoModel> {
        override fun createFromParcel(parcel: Parcel) = ConnectionInfoModel(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ConnectionInfoModel>(size)
    }
}
