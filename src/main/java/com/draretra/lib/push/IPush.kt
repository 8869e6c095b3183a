/*
 * Base class for one push channel: subclasses supply token registration, a check whether the
 * channel applies for a context and area code, and parsing of notification bundle extras into a
 * string map. Token results go to an optional plugin callback through onTokenResult.
 */
package com.draretra.lib.push

import android.content.Context
import android.os.Bundle

abstract class IPush(val type: Byte, val priority: Int = 0) {

    private var pluginCallback: IPluginCallback? = null

    /**
     * 获取注册结果
     */
    abstract suspend fun request(context: Context?) : PushResult

    /**
     * 是否是当前类型的推送
     */
    abstract fun guessConditional(context: Context?, areaCode: String?): Boolean

    /**
     * 从通知栏intent的Bundle中解析出推送数据
     * */
    abstract fun inflatePushDataFromBundle(bundle: Bundle?): Map<String, String>

    /**
     * Does nothing while no plugin callback is set; subclasses that override it skip the
     * forwarding unless they call super.
     */
    open fun onTokenResult(result: PushResult) {
        pluginCallback?.apply {
            onNewToken(result)
        }
    }

    open fun unRegister(context: Context) {}

    /**
     * Equality and hashing use only type, so two instances with the same type count as equal
     * regardless of priority or callback.
     */
    override fun hashCode(): Int {
        return type.hashCode()
    }

    open fun setAutoInitEnable(enable: Boolean) {}

    override fun equals(other: Any?): Boolean {
        if (other !is IPush) {
            return false
        }
        return this.type == other.type
    }

    fun setPluginCallback(pluginCallback: IPluginCallback?) {
        this.pluginCallback = pluginCallback
    }

    fun getPluginCallback(): IPluginCallback? {
        return pluginCallback
    }

}
