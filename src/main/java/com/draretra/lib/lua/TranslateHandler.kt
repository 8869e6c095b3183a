/*
 * Builds a translation front end from a script file: the Builder collects the script path,
 * application, parameter config, target, cache flag and error listener, and build() passes them
 * through the private constructors. Construction decodes the script file with EngineDecryptHelper.
 * Only when that succeeds does it hand the decoded script data and the other settings to
 * TranslateControl.initialization. After that, every operation forwards its arguments unchanged to
 * TranslateControl and returns its result, from language detection and translation to speech, live
 * recognition, tokens and cache. Callers should check isValid() first, because a failed decode
 * leaves the forwarding methods callable without this instance having initialized
 * TranslateControl.
 */
package com.draretra.lib.lua

import android.app.Application
import com.draretra.lib.lua.azure.msstt.DATA_TYPE
import com.draretra.lib.lua.azure.msstt.STTCallBack
import com.draretra.lib.lua.azure.msstt.STTEngine
import com.draretra.lib.lua.bridge.module.LuaDataReportListener
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.bridge.module.LuaReportHttpListener
import com.draretra.lib.lua.core.EngineDecryptHelper
import com.draretra.lib.lua.core.EngineInfo
import com.draretra.lib.lua.entity.TransTargetTranslate
import com.draretra.lib.lua.entity.TransWordBoundary
import com.draretra.lib.lua.entity.TranslateResponse
import com.draretra.lib.lua.log.LogUtils
import com.draretra.lib.lua.utils.Logger
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import org.json.JSONObject

/**
 * Both constructors are private, so instances come only from Builder.build().
 */
class TranslateHandler private constructor(transTarget: TransTargetTranslate?, scriptPath: String, app: Application, transParamConfig: JSONObject, isNeedCache:Boolean,
                                           globalErrorListener: LuaGlobalErrorListener?) {
    companion object {
        /**
         * Prefix for every log line written by this class.
         */
        const val TAG = "LuaBridge-"
    }

    /**
     * Result of decoding the script file, and it stays null when opening or decoding throws. It is
     * declared above the init block, so its null initializer runs first and the init block's
     * assignment is the value kept.
     */
    private var engineInfo: EngineInfo? = null

    /**
     * Unpacks the Builder. The !! throws NullPointerException before any loading if app or
     * transParamConfig was never set. An unset script path becomes the text "null" through
     * toString() and is then opened as a file name.
     */
    private constructor(builder: Builder) : this(builder.getTransTarget(), builder.getScriptPath().toString(), builder.getApp()!!,
        builder.getTransParamConfig()!!, builder.isNeedCache(),builder.getGlobalErrorListener())

    fun getLuaVersion():String{
       return TranslateControl.getLuaVersion()
    }

    fun getEngineConfig():String{
        return TranslateControl.getEngineConfig()
    }

    fun registerReportHttpModule(listenerLuaReport: LuaReportHttpListener){
        TranslateControl.registerReportHttpModule(listenerLuaReport)
    }

    fun registerDataReportModule(dataReportListener: LuaDataReportListener){
        TranslateControl.registerDataReportModule(dataReportListener)
    }

    /**
     * True only when the script decoded during construction. False means this instance never
     * called TranslateControl.initialization.
     */
    fun isValid(): Boolean {
        return engineInfo != null
    }

    init {
        Logger.i(TAG, "initialization")
        // Any exception from opening or decoding the file is logged and turned into null rather
        // than thrown, so construction does not fail on a missing or undecodable script.
        engineInfo = try {
            val fis = FileInputStream(scriptPath)
            EngineDecryptHelper.decodeEngine(fis)
        } catch (e:Exception) {
            Logger.e(TAG,e)
            null
        }
        if (engineInfo != null) {
            LogUtils.i(TAG, "init engine info:${engineInfo!!.version}")
            // TranslateControl receives the decoded script data, not the file path, together with
            // the Builder's other settings.
            TranslateControl.initialization(transTarget,engineInfo!!.scriptData, app, transParamConfig,isNeedCache,globalErrorListener
                )
        } else {
            LogUtils.w(TAG, "init error because engine load failure")
        }
    }

    fun doDetectLanguage(text: String, scene: String): String? {
        return TranslateControl.doDetectLanguage(text,scene)
    }

    fun doTransliterate(text: String, target: String): TranslateResponse? {
        return TranslateControl.doTransliterate(text,target)
    }

    /**
     * needTryTransliteration defaults to false, and all five arguments reach TranslateControl as
     * given.
     */
    fun doTranslate(text: String, source: String, pTarget: String, trans_ts: Long,needTryTransliteration: Boolean = false): TranslateResponse? {
        return TranslateControl.doTranslate(text,source,pTarget,trans_ts,needTryTransliteration)
    }

    fun doSpeechToText(audioContent: String, language: String, duration: Int): TranslateResponse? {
        return TranslateControl.doSpeechToText(audioContent,language,duration)
    }

    /**
     * This is suspending, so it must be called from a coroutine. The defaults are no voice name,
     * rate 0.0 and an empty engine string.
     */
    suspend fun doTextToSpeech(text: String?, target: String?, participle: Boolean, voiceName: String? = null, rate: Double = 0.0, engine: String? = ""): TranslateResponse? {
        return TranslateControl.doTextToSpeech(text,target,participle,voiceName,rate,engine)
    }

    fun hasToken(): Boolean {
        return TranslateControl.hasToken()
    }

    fun refreshToken(token: String, region: String) {
        TranslateControl.refreshToken(token,region)
    }

    /**
     * The two overloads take the audio either as a whole byte array or as a stream, and both
     * report through an STTCallBack.
     */
    fun translate4Live(language: String?, data: ByteArray, callback: STTCallBack) {
        TranslateControl.translate4Live(language,data,callback)
    }

    fun translate4Live(language: String?, inputStream: InputStream, callback: STTCallBack) {
        TranslateControl.translate4Live(language,inputStream,callback)
    }

    fun stopStt4Live(){
        TranslateControl.stopStt4Live()
    }

    fun clearCache() {
        TranslateControl.clearCache()
    }

    fun assessBeta(content: String, language: String, stream: FileInputStream, callback: STTCallBack) {
        TranslateControl.assessBeta(content,language,stream,callback)
    }

    /**
     * IOException is declared for Java callers, and the only call that can raise it here is
     * TranslateControl's.
     */
    @Throws(IOException::class)
    fun translate4LiveWithMicrophone(language: String?, type: DATA_TYPE, callback: STTCallBack) {
        TranslateControl.translate4LiveWithMicrophone(language,type,callback)
    }

    fun obtainCurrentAudioPath(): String {
        return TranslateControl.obtainCurrentAudioPath()
    }

    fun obtainCacheAbsolutePath(): String {
       return TranslateControl.obtainCacheAbsolutePath()
    }

    fun getSttEngine(): STTEngine {
        return TranslateControl.getSttEngine()
    }

    fun getWordBoundaryCacheMap(text:String,target:String):MutableMap<Long, TransWordBoundary>{
        return TranslateControl.getWordBoundaryCacheMap(text,target)
    }

    fun obtainDelimiter(): String {
        return TranslateControl.obtainDelimiter()
    }

    fun obtainDirCacheSize(): Float {
        return TranslateControl.obtainDirCacheSize()
    }

    fun release() {
        TranslateControl.release()
    }

    fun doExecutionFunction(method: String){
        TranslateControl.doExecutionFunction(method)
    }

    /**
     * Collects settings through chained setters that each return the same Builder, and the
     * secondary constructor reads them back through the getters. isNeedCache starts true, while
     * every other field starts null or false.
     */
    class Builder {
        private var transTarget: TransTargetTranslate? = null
        private var scriptPath: String? = null
        private var app: Application? = null
        private var transParamConfig: JSONObject? = null
        private var globalErrorListener: LuaGlobalErrorListener? = null
        private var debug = false
        private var isNeedCache = true

        fun getTransTarget(): TransTargetTranslate? {
            return transTarget
        }

        fun getScriptPath(): String? {
            return scriptPath
        }

        fun getApp(): Application? {
            return app
        }

        fun getTransParamConfig(): JSONObject? {
            return transParamConfig
        }

        fun getGlobalErrorListener(): LuaGlobalErrorListener? {
            return globalErrorListener
        }

        fun isNeedCache():Boolean {
            return isNeedCache
        }

        fun getDebug(): Boolean {
            return debug
        }

        fun setTarget(transTarget: TransTargetTranslate): Builder {
            this.transTarget = transTarget
            return this
        }

        fun setScriptFile(path: String): Builder {
            scriptPath = path
            return this
        }

        fun setApp(app: Application): Builder {
            this.app = app
            return this
        }

        fun setTransParamConfig(transParamConfig: JSONObject): Builder {
            this.transParamConfig = transParamConfig
            return this
        }

        fun setLuaGlobalErrorListener(globalErrorListener: LuaGlobalErrorListener): Builder {
            this.globalErrorListener = globalErrorListener
            return this
        }

        fun setDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        fun setNeedCache(isNeedCache:Boolean): Builder {
            this.isNeedCache = isNeedCache
            return this
        }


        /**
         * Each call creates a new handler. It reads and decodes the script file again and, when
         * decoding succeeds, calls TranslateControl.initialization again.
         */
        fun build(): TranslateHandler {
           return  TranslateHandler(this)
        }
    }

}
