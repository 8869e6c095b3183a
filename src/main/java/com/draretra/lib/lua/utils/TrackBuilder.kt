/*
 * Converts one service usage record to an org.json JSONObject through Gson, keyed by the
 * snake_case serialized names.
 */
package com.draretra.lib.lua.utils

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

/**
 * Duration, characters and error code default to 0 when omitted, so they appear in the JSON unless
 * null is passed.
 */
data class TrackBuilder(
    @SerializedName("service_provider")
    val serviceProvider: String,

    @SerializedName("service_engine")
    val serviceEngine: String?,

    @SerializedName("service_name")
    val serviceName: String,

    @SerializedName("service_charge_type")
    val serviceChargeType: String?,

    @SerializedName("service_scenario")
    val serviceScenario: String?,

    @SerializedName("service_duration")
    val serviceDuration: Int? = 0,

    @SerializedName("service_characters")
    val serviceCharacters: Int? = 0,

    @SerializedName("is_succeed")
    val isSucceed: Boolean?,

    @SerializedName("error_code")
    val errorCode: Int? = 0,
) {

    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
        // A default Gson skips null properties, so a null serviceEngine leaves no service_engine
        // key in the result.
        return JSONObject(GsonBuilder().create().toJson(this))
    }

}
