package co.melrenex.pinkbird.server.model

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 设备绑定
 */
@Keep
data class DeviceAccount(
        var account: String?,

        @SerializedName("bind_type")
        var bindType: Int
)
