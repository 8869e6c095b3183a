// Stand-in for the VelvaTro SDK's campaign builder and its callbacks (see ai.velvatro.sdk.VelvaTro):
// build() opens the stand-in's campaign page with the URL.
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.app.Activity
import android.content.Context
import android.content.Intent

class CampaignBuilder(private val activity: Activity, private val url: String) {

  fun build() {
    VelvaTroLogger.i("Campaign loadUrl $url")
    activity.startActivity(Intent(activity, CampaignActivity::class.java).putExtra(CampaignActivity.EXTRA_URL, url))
  }

  interface CampaignCreateCallback {
    fun onSuccess(context: Context, bean: CampaignCallbackProperties)
  }

  interface CampaignDestroyCallback {
    fun onSuccess(context: Context, bean: CampaignCallbackProperties)
  }

  interface EventListenerCallback {
    fun onSuccess(context: Context, bean: ListenerEventProperties)
  }

  interface PointListenerCallback {
    fun onSuccess(context: Context, bean: ListenerPointProperties)
  }

  interface ShareListenerCallback {
    fun onSuccess(context: Context, bean: ListenerShareProperties)
  }

  interface LoginListenerCallback {
    fun onSuccess(context: Context)
  }

  interface RegListenerCallback {
    fun onSuccess(context: Context)
  }
}
