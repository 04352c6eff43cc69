/*
 * Carries an integer id and a login token string, serialized under their property names.
 */
package co.melrenex.pinkbird.server.model

import android.support.annotation.Keep

@Keep
data class LoginData(
        var id: Int,
        var loginToken: String
)
