package co.melrenex.pinkbird.server.model

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 激活设备后获得的数据
 */
@Keep
data class DeviceActivateData(
        @SerializedName("userid")
        var userId: Int,

        var session: String,

        @SerializedName("refresh_token")
        var refreshToken: String,

        var expire: Long
)
