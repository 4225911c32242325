// Stand-in for the Google Mobile Ads SDK (not served): rewarded ads, "no fill" unless
// MobileAds.testFill is set; a shown test ad grants one "reward".
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}

    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}

    abstract fun onUserEarnedReward(reward: RewardItem)

    open fun onRewardedAdClosed() {}
}

class RewardedAd(context: Context?, adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        isLoaded = MobileAds.testFill
        if (isLoaded) callback.onRewardedAdLoaded() else callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    fun show(activity: Activity?, callback: RewardedAdCallback) {
        if (!isLoaded) return
        // An ad shows once.
        isLoaded = false
        callback.onRewardedAdOpened()
        // Every shown ad grants its reward at once, between opened and closed; in the SDK the user
        // earns it only by watching.
        callback.onUserEarnedReward(RewardItem("reward", 1))
        callback.onRewardedAdClosed()
    }
}
