/*
 * Keeps one process-wide bridge that owns a lazily created LuaContext and forwards calls, scripts,
 * module registration and the Azure config lookup to LuaCallMethod and LuaModule. Callers get it
 * through getInstance, then call init once to start LuaSafeExecutor, set up both helpers, route
 * Lua exceptions to the error listener and run the optional script. onDestroy undoes that setup,
 * so a later init repeats it.
 */
package com.draretra.lib.lua

import android.app.Application
import cn.vimfung.luascriptcore.LuaContext
import cn.vimfung.luascriptcore.LuaMethodHandler
import cn.vimfung.luascriptcore.LuaValue
import com.draretra.lib.lua.bridge.LuaCallMethod
import com.draretra.lib.lua.bridge.LuaModule
import com.draretra.lib.lua.bridge.LuaSafeExecutor
import com.draretra.lib.lua.bridge.module.LuaDataReportListener
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.bridge.module.LuaReportHttpListener
import com.draretra.lib.lua.entity.TransAzureConfig
import com.draretra.lib.lua.utils.KVCacheModel
import com.draretra.lib.lua.utils.Logger
import org.json.JSONObject

class LuaBridge private constructor(private var app: Application) {
    // 懒加载LuaContext
    private val luaContext: LuaContext by lazy {
        // Created on first access, so building the bridge does not touch the Lua runtime until
        // something needs the context.
        LuaContext.create(app)
    }

    companion object {

        @Volatile
        private var instance: LuaBridge? = null

        public fun getInstance(app: Application): LuaBridge {
            // Double-checked locking: the unlocked read skips the lock once the bridge exists, and
            // the second read inside it stops two racing threads from each creating one. The app
            // passed after the first call is ignored.
            return instance ?: synchronized(this) {
                instance ?: LuaBridge(app).also { instance = it }
            }
        }

        /**
         * Returns null until getInstance has run once; it never creates the bridge.
         */
        public fun obtainInstance():LuaBridge?{
            return instance
        }

    }

    /**
     * Makes repeated init calls do nothing until onDestroy resets it.
     */
    private var init : Boolean = false

    public fun executeMethod(method: String, vararg args: Any): LuaValue {
        return LuaCallMethod.executeMethod(luaContext, method, arrayOf(*args))
    }

    public fun executeScript(script:String):LuaValue{
        Logger.i("LuaBridge-","LuaBridge#executeScript()")
        return LuaCallMethod.executeScript(luaContext, script)
    }

    public fun obtainLuaContext():LuaContext{
        return luaContext
    }

    public fun getConfigForAzure():TransAzureConfig{
        return LuaCallMethod.obtainAzureEndPoint(luaContext)
    }

    public fun init(
        transParamConfig: JSONObject?,
        scriptContent: String?,
        kvCacheModel: KVCacheModel?,
        globalErrorListener: LuaGlobalErrorListener?,
    ){
        Logger.i("LuaBridge-","LuaBridge#init() app:$app transParamConfig:$transParamConfig")

        if(!init){
            // 🔥 初始化线程安全执行器
            LuaSafeExecutor.initialize()
            // 初始化Options的信息
            LuaModule.init(luaContext,transParamConfig, globalErrorListener)
            LuaCallMethod.init(app, kvCacheModel, globalErrorListener)
            //lua error
            luaContext.onException {
                Logger.w("LuaBridge-", "lua error:$it")
                globalErrorListener?.onError(Throwable(it))
            }
            // 执行脚本
            scriptContent?.let { executeScript(it) }
            // Set only after every step above returns, so if one throws the flag stays false and
            // the next init starts over.
            init = true
            Logger.i("LuaBridge-","LuaBridge initialized with safe executor")
        }
    }



    /**
     * 需要在页面销毁的时候注销lua方法
     */
    public fun onDestroy(){
        // Clearing the flag lets a later init run the full setup again on the same context.
        init = false
        Logger.i("LuaBridge-","LuaBridge#onDestroy() init = $init")
        LuaModule.unregisterMethods(luaContext)
        LuaSafeExecutor.destroy()

    }

    /**
     * 注册lua/java 两端跑通
     *
     * lua 调用 register的方法，尽量在这里写
     *
     */
    public fun registerDataReportModule(dataReportListener: LuaDataReportListener) {
        LuaModule.registerDataReportModule(luaContext, dataReportListener)
    }

    public fun registerModule(module: String, clazz: LuaMethodHandler){
       LuaModule.registerModule(luaContext, module, clazz)
    }

    public fun registerReportHttpModule(listenerLuaReport: LuaReportHttpListener) {
        LuaModule.registerReportHttpModule(
            luaContext,
            listenerLuaReport
        )
    }

}
