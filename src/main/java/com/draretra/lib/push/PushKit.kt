/*
 * Static entry points that delegate to the PushManager and RouterManager singletons. register
 * first stores the callback, then checks whether the module is initialised. If it is, register
 * reports module config and requests tokens at once with the application context and area code.
 * Otherwise it starts RouterManager initialisation with a callback that carries the callback,
 * application and area code. The other members delegate unregistering, shared preferences,
 * logging, auto-init and bundle parsing.
 */
package com.draretra.lib.push

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.draretra.lib.push.core.ILog
import com.draretra.lib.push.core.LogUtils
import com.draretra.lib.push.core.RouterManager

class PushKit {

    companion object {
        const val TAG = "PushKit"

        /**
         * 注册
         */
        fun register(application: Application, areaCode: String?, callback: IPushCallback) {
            // Stored before branching, so both paths leave this callback on the manager; a later
            // register call replaces it.
            PushManager.getInstance().pushCallback = callback
            if (PushManager.getInstance().moduleInited()) {
                LogUtils.i(TAG, "register request when module inited")
                callback.onModuleConfig()
                PushManager.getInstance().request(application.applicationContext, areaCode)
            } else {
                LogUtils.i(TAG, "register init module")
                RouterManager.getInstance().init(application, RegisterInitCallback(callback, application, areaCode))
            }
        }

        /**
         * Unlike register, this path only reports module config and never starts a token request
         * itself.
         */
        fun waitPushInit(application: Application, callback: IPushCallback) {
            if (PushManager.getInstance().moduleInited()) {
                LogUtils.i(TAG, "waitPushInit request when module inited")
                callback.onModuleConfig()
            } else {
                RouterManager.getInstance().init(application, WaitPushInitCallback(callback))
            }
        }

        fun unRegister(context: Context) {
            PushManager.getInstance().unRegister(context)
            // The callback is cleared only after the manager's unRegister call returns.
            PushManager.getInstance().pushCallback = null
        }

        fun getSp(context: Context): SharedPreferences {
            return PushManager.getInstance().initSp(context)
        }

        fun clearSp(context: Context) {
            PushManager.getInstance().clearSpCache(context)
        }

        fun setLogger(logger: ILog) {
            LogUtils.setLogger(logger)
        }

        fun setAutoInitEnable(enable: Boolean) {
            PushManager.getInstance().setAutoInitEnable(enable)
        }

        fun inflatePushDataFromBundle(type: Byte, bundle: Bundle?) : Map<String, String> {
            return PushManager.getInstance().inflatePushDataFromBundle(type, bundle)
        }

    }

}
