package com.draretra.lib.lua.utils

import java.util.Calendar

object TransDiskCache {

    var kvCacheModel = KVCacheModel("lua_disk_cache")

    // Keys containing "weapon" are prefixed with the current date, so they only hold for one day
    private fun exchangeDateKey(key: String): String {
        var realKey = key
        if (key.contains("weapon")) {
            val calendar: Calendar = Calendar.getInstance()
            // MONTH is zero-based and no part is padded; the dashes keep dates apart, so the 5th of
            // the first month gives the year followed by "-0-5-" and the key.
            realKey = "" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(
                Calendar.DAY_OF_MONTH
            ) + "-" + key
            Logger.i("TransDiskCache", "exchangeDateKey key:$realKey")
        }
        return realKey
    }

    fun existsKey(key: String): Boolean {
        Logger.d("LuaBridge-","existsKey() key:$key ")
        return kvCacheModel.containKey(exchangeDateKey(key))
    }

    /**
     *  从本地io中读出String
     */
    fun readFromDisk(key: String): String {
        Logger.d("LuaBridge-","readFromDisk() key:$key ")
        // A missing key yields "", the same as a stored empty string; use existsKey to tell them
        // apart.
        return kvCacheModel.decodeString(exchangeDateKey(key), "")
    }

    fun removeCache(key: String) {
        Logger.d("LuaBridge-","removeCache() key:$key ")
        kvCacheModel.removeKey(exchangeDateKey(key))
    }

    /**
     *  将String写入到本地
     */
    fun writeToDisk(key: String, value: String): Boolean {
        Logger.d("LuaBridge-","writeToDisk() key:$key value:$value")
        return kvCacheModel.encode(exchangeDateKey(key), value)
    }

}
