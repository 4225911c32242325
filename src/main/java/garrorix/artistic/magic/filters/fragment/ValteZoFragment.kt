/*
 * Lets the user pick one image, keeps a compressed copy of it, applies a chosen effect through the
 * view model, shows the result, and lets the user save or share it. onViewCreated wires the
 * toolbar, opens the image picker, observes the effect list, shows a first-run dialog, loads the
 * banner, rewarded and interstitial ads, and sets the touch, download and share handlers.
 * onActivityResult takes the picker result and fills selectedImage and compressedImage, which
 * onEffectSelected needs before it can ask the view model for a filtered image. filteredImage is
 * cleared on every new pick, and the compare, download and share handlers do nothing while it is
 * null.
 */
package garrorix.artistic.magic.filters.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import garrorix.artistic.magic.filters.R
import garrorix.artistic.magic.filters.adapter.ValteZoAdapter
import garrorix.artistic.magic.filters.model.Effect
import garrorix.artistic.magic.filters.utils.ValteZoOutput
import garrorix.artistic.magic.filters.utils.SingleMediaScanner
import garrorix.artistic.magic.filters.viewmodel.ValteZoViewModel
import garrorix.core.extensions.loadByteArray
import garrorix.core.extensions.loadImageFromPath
import garrorix.core.extensions.makeGone
import garrorix.core.extensions.makeVisible
import garrorix.core.extensions.toast
import app.valtezo.listeners.UnifiedNativeAdLoadedListener
import app.valtezo.listeners.ValteZoListObserver
import app.valtezo.listeners.ValteZoMenuItemListener
import app.valtezo.listeners.ValteZoResultObserver
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.zelory.compressor.Compressor
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Implements the adapter's action callbacks, so taps on effects in the list arrive in
 * onEffectSelected and onLockedEffectSelected.
 */
class ValteZoFragment : Fragment(),
    ValteZoAdapter.ValteZoAdapterActions {

    /**
     * Null until the picker returns an image; when it stays null, a non-picker result shows the
     * empty state again.
     */
    private var selectedImage: Image? = null
    /**
     * Holds the bytes of the last effect result. It is public and reset to null on each new pick,
     * so stale results are never shown, compared or saved.
     */
    var filteredImage: ByteArray? = null
    /**
     * Created only in showLoadingDialog, so hideLoadingDialog must not run before a first
     * showLoadingDialog call.
     */
    private lateinit var loadingDialog: MaterialDialog
    /**
     * Compressed copy of the picked image, written to the app's files directory; it is the input
     * to the effect and the "original" shown while the image is pressed.
     */
    private lateinit var compressedImage: File
    /**
     * The effect name lowercased with spaces turned to underscores, used as the prefix of saved
     * file names.
     */
    private lateinit var originalEffectName: String
    private lateinit var downloadInterstitialAd: InterstitialAd
    /**
     * Editor and preferences hold only the first-run flag "isAppFirst" in this class.
     */
    lateinit var editor: SharedPreferences.Editor
    lateinit var sharedPreferences: SharedPreferences

    /**
     * The most recently shown native ad, kept so the next ad or onDestroyView can destroy it.
     */
    private var unifiedNativeAd: UnifiedNativeAd? = null
    /**
     * Replaced by a new instance each time a rewarded ad is closed, since a shown rewarded ad
     * cannot be shown again.
     */
    private lateinit var rewardedAd: RewardedAd

    /**
     * Null until setupRecyclerView builds it from the first effect list.
     */
    var adapter: ValteZoAdapter? = null

    /**
     * Resolved through Koin's viewModel delegate, so it lives as long as the fragment's view model
     * scope.
     */
    private val viewModel: ValteZoViewModel by viewModel()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_deep_filter, container, false)
    }

    /**
     * The load callback overrides nothing, so load failures are ignored; showRewardedAd checks
     * isLoaded instead of relying on the callback.
     */
    private fun createAndLoadRewardedAd() {
        rewardedAd = RewardedAd(context,getString(R.string.deep_filter_rewarded_ad_id))
        val adLoadCallback = object : RewardedAdLoadCallback() {}
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()
        // Built from the whole graph, so the graph's start destination counts as top level and
        // shows no up arrow.
        val appBarConfiguration = AppBarConfiguration(navController.graph)

        requireView().findViewById<Toolbar>(R.id.toolbarValteZo).setupWithNavController(
            navController,
            appBarConfiguration
        )


        // Menu clicks go to ValteZoMenuItemListener, which is handed this fragment.
        requireView().findViewById<Toolbar>(R.id.toolbarValteZo).inflateMenu(R.menu.menu_deep_filter)
        requireView().findViewById<Toolbar>(R.id.toolbarValteZo)
            .setOnMenuItemClickListener(ValteZoMenuItemListener(this))



        // The picker opens straight away each time the view is created, before any effect list has
        // arrived.
        addValteZo()

        // The first emission builds the adapter; later ones update it in place.
        viewModel.effectListLiveData.observe(viewLifecycleOwner, ValteZoListObserver(this))

        sharedPreferences = activity!!.getSharedPreferences("artisticmagiceffects", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        // The flag defaults to false, so the dialog appears whenever the key is absent. The flag
        // is written with commit right after showing, not in a button handler, so closing the
        // dialog by any means still counts as seen.
        if(!sharedPreferences.getBoolean("isAppFirst",false)){
            MaterialDialog(activity!!).apply {
                title(R.string.mainScreen_dialog_title)
                message(R.string.mainScreen_dialog_middle_title)
                negativeButton(R.string.btn_cancel){
                    it.dismiss()
                }
                positiveButton(R.string.mainscreen_btn){
                    it.dismiss()
                }
                show()
            }
            this.editor.putBoolean("isAppFirst",true)
            this.editor.commit()
        }

        //BannerAd
        val adRequest = AdRequest.Builder().build()
        // Only the banner is loaded here; the other ads are loaded just below.
        requireView().findViewById<AdView>(R.id.bannerAdValteZo).loadAd(adRequest)

        //Rewarded ad
        createAndLoadRewardedAd()

        //Download Interstitial ad
        downloadInterstitialAd = InterstitialAd(context)
        downloadInterstitialAd.adUnitId = getString(R.string.deep_filter_interstitial_ad_id)
        // Each time the interstitial is closed a new one is requested, so the next download can
        // show an ad again.
        downloadInterstitialAd.adListener = object : AdListener() {
            // Ad closed.. Load the next one
            override fun onAdClosed() {
                loadInterstitialAd()
            }
        }
        downloadInterstitialAd.loadAd(AdRequest.Builder().build())

        requireView().findViewById<AppCompatImageView>(R.id.ivValteZo)
            .setOnTouchListener(object : View.OnTouchListener {
                // Returning true consumes every event, which is needed for this view to keep
                // receiving the ACTION_UP that follows ACTION_DOWN. Before any effect result
                // exists, touches are consumed but change nothing.
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    filteredImage?.let { imageBytes ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                //Load the original image when user click on the image
                                requireView().findViewById<AppCompatImageView>(R.id.ivValteZo)
                                    .loadImageFromPath(compressedImage.path)

                            }
                            MotionEvent.ACTION_UP -> {
                                //Load the effect image when the user releases the image
                                requireView().findViewById<AppCompatImageView>(R.id.ivValteZo)
                                    .loadByteArray(imageBytes)
                            }
                        }
                    }
                    return true
                }
            })

        //Save or share the filtered image
        requireView().findViewById<FloatingActionButton>(R.id.btnDownloadValteZo)
            .setOnClickListener {
                // File names join the effect name and the current time, e.g. effect "Oil Paint"
                // gives "oil_paint_1700000000000.jpg", so repeated saves do not overwrite each
                // other. The rate-us sheet appears only when no interstitial is loaded.
                filteredImage?.let { imageBytes ->
                    downloadImage(
                        "${originalEffectName}_${System.currentTimeMillis()}.jpg",
                        imageBytes,
                        ValteZoOutput.DOWNLOAD,
                        false
                    )
                    if (downloadInterstitialAd.isLoaded) {
                        downloadInterstitialAd.show()
                    } else {
                        showRateUsDialog()
                    }
                }
            }
        requireView().findViewById<FloatingActionButton>(R.id.btnShareValteZo)
            .setOnClickListener {
                // Sharing writes a file too, but with SHARE output no toast or media scan happens;
                // share=true makes downloadImage return a FileProvider uri, and the chooser opens
                // only when that uri is non-null.
                filteredImage?.let { imageBytes ->
                    val uri = downloadImage(
                        "${originalEffectName}_${System.currentTimeMillis()}.jpg",
                        imageBytes,
                        ValteZoOutput.SHARE,
                        true
                    )
                    uri?.let {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "image/*"
                            putExtra(Intent.EXTRA_STREAM, it)
                            // Grants the receiving app read access to the content uri, which it
                            // cannot open otherwise.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        startActivity(Intent.createChooser(shareIntent, null))
                    }
                }
            }

    }

    fun addValteZo() {
        // Single-selection picker without folder view; ReturnMode.ALL returns as soon as an image
        // is chosen, delivering the result to onActivityResult.
        ImagePicker.create(this)
            .folderMode(false)
            .returnMode(ReturnMode.ALL)
            .toolbarFolderTitle(getString(R.string.text_select_image))
            .toolbarImageTitle(getString(R.string.text_tap_to_select))
            .single()
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any picker result, even one with no image, hides the empty-state and button groups.
        // Other results (e.g. a cancel) show the empty state only if no image was picked before;
        // an earlier image keeps the screen as it was.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            //Hide UI
            requireView().findViewById<Group>(R.id.groupEmptyStateValteZo).makeGone()
            //Hide UI
            requireView().findViewById<Group>(R.id.groupButtonValteZo).makeGone()

            //Get selected image
            filteredImage = null
            // filteredImage is cleared first so the compare, save and share handlers cannot act on
            // a result from the previous image.
            selectedImage = ImagePicker.getFirstImageOrNull(data)
            //Load image to image view and compress
            selectedImage?.let {
                requireView().findViewById<AppCompatImageView>(R.id.ivValteZo)
                    .loadImageFromPath(it.path)

                // Compression writes into filesDir, and compressedImage is set in the same block
                // as selectedImage, so a non-null selectedImage implies compressedImage is set
                // unless compression throws.
                compressedImage = Compressor(context).setDestinationDirectoryPath(context?.filesDir?.absolutePath).compressToFile(File(it.path))

            }

        } else if(selectedImage==null) {
            requireView().findViewById<Group>(R.id.groupEmptyStateValteZo).makeVisible()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }



    override fun onEffectSelected(effectName: String) {
        // Example: "Oil Paint" becomes "oil_paint"; toLowerCase uses the default locale.
        originalEffectName = effectName.toLowerCase().replace(" ", "_")

        // Passes the compressed file, the normalised effect name and the picker's image id, and
        // observes with the fragment as owner; without a picked image only a toast appears.
        selectedImage?.let {
            // Loading shows the loading dialog; Success shows the filtered image, Error its message.
            viewModel.onImageCompressed(compressedImage, originalEffectName,it.id).observe(this, ValteZoResultObserver(this))
        } ?: Toast.makeText(activity, "No image selected", Toast.LENGTH_SHORT).show()

    }

    override fun onLockedEffectSelected() {
        // The positive button starts the rewarded ad; unlocking happens only when the reward is
        // earned, not when the button is tapped.
        MaterialDialog(context!!).apply {
            title(R.string.dialog_rewarded_ad_title)
            message(R.string.dialog_rewarded_ad_msg)
            negativeButton(R.string.btn_cancel) {
                it.dismiss()
            }
            positiveButton(R.string.btn_watch_ad) {
                showRewardedAd()
            }
            show()
        }
    }

    fun showRewardedAd() {
        // When no rewarded ad has loaded yet, the user gets an error toast and nothing is
        // unlocked.
        if (rewardedAd.isLoaded) {
            val adCallback =
                object : RewardedAdCallback() {
                    //User earned reward, unlock the effect
                    override fun onUserEarnedReward(p0: RewardItem) {
                        // The view model unlocks the effects; the list observer then receives the
                        // updated list.
                        viewModel.unlockEffects()
                    }

                    //Ad closed.. Create a new one
                    override fun onRewardedAdClosed() {
                        createAndLoadRewardedAd()
                    }
                }

            // RewardedAd.show needs an Activity, so this takes the fragment's host activity.
            rewardedAd.show(activity, adCallback)
        } else {
            context?.toast(getString(R.string.error_ad_load))
        }
    }

    private fun loadInterstitialAd() {
        // Reuses the same InterstitialAd object, which can be loaded again after it is closed.
        downloadInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun setupRecyclerView(effectList: List<Effect>) {
        // A horizontal list; each call creates a new adapter from the given list rather than
        // updating the old one.
        requireView().findViewById<RecyclerView>(R.id.rvValteZo).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = ValteZoAdapter(effectList, this, context)
        requireView().findViewById<RecyclerView>(R.id.rvValteZo).adapter = adapter
    }

    fun showLoadingDialog() {
        // The dialog cannot be closed by an outside touch and does not dismiss itself on button
        // clicks, so only hideLoadingDialog closes it. Each call builds a new dialog and replaces
        // the reference.
        loadingDialog = MaterialDialog(context!!).apply {
            customView(R.layout.dialog_loader)
            cancelOnTouchOutside(false)
            noAutoDismiss()
        }
        loadingDialog.show()
        // The native ad is requested only after show, once the dialog's custom view exists to hold
        // it.
        refreshAd(loadingDialog.getCustomView())
    }

    fun hideLoadingDialog() {
        loadingDialog.dismiss()
    }

    // Loads a native ad into the loading dialog
    private fun refreshAd(customView: View) {
        // The loaded-ad listener receives this fragment and the dialog's view; the empty
        // AdListener means load failures leave the ad area untouched.
        val builder = AdLoader.Builder(context, getString(R.string.deep_filter_native_ad_id))
        builder.forUnifiedNativeAd(UnifiedNativeAdLoadedListener(this, customView))
        builder.withNativeAdOptions(NativeAdOptions.Builder().build())
        val adLoader = builder.withAdListener(object : AdListener() {}).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Destroy the previously shown ad before replacing it
        unifiedNativeAd?.destroy()
        // The reference is kept so that the next ad, or onDestroyView, can destroy this one.
        unifiedNativeAd = nativeAd

        // Asset views must be registered on the ad view before setNativeAd, so clicks and
        // impressions are tracked on them.
        adView.headlineView = adView.findViewById(R.id.tvAdHeadline)
        adView.bodyView = adView.findViewById(R.id.tvAdBody)
        adView.callToActionView = adView.findViewById(R.id.btnAdCallToAction)
        adView.iconView = adView.findViewById(R.id.ivAdAppIcon)
        adView.starRatingView = adView.findViewById(R.id.rbAdStars)
        adView.advertiserView = adView.findViewById(R.id.tvAdAdvertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // Each optional asset is hidden when the ad lacks it and shown again otherwise, since the
        // same views may hold an earlier ad.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.GONE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.GONE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.GONE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Called last, after every asset view is filled and registered.
        adView.setNativeAd(nativeAd)
    }

    private fun showRateUsDialog() {
        // A bottom sheet sized to its content, offering to open the store page for this app's own
        // package name.
        val dialog = MaterialDialog(context!!, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.customView(R.layout.bsd_rate_us)
        dialog.show()
        dialog.findViewById<MaterialButton>(R.id.btnRateNowRateUs).setOnClickListener {
            val dialogContext = dialog.context
            dialogContext.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${dialogContext.packageName}"))
            )
            dialog.dismiss()
        }
        // "Later" only dismisses; nothing is stored, so the sheet can show again after the next
        // download.
        dialog.findViewById<MaterialButton>(R.id.btnLaterRateUs).setOnClickListener {
            dialog.dismiss()
        }
    }

    // Writes the image to the public pictures folder; returns a shareable uri when asked to
    private fun downloadImage(
        fileName: String,
        imageBytes: ByteArray,
        output: ValteZoOutput,
        share: Boolean
    ): Uri? {
        // Stays null when storage is not mounted, when writing fails, or when share is false.
        var uri: Uri? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val picturesDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // Saves go to a folder named after the app inside the public Pictures directory,
            // created on first use.
            val appDirectory = File(picturesDirectory, context?.getString(R.string.app_name))
            if (!appDirectory.isDirectory) {
                appDirectory.mkdirs()
            }
            val imageFile = File(appDirectory, fileName)
            try {
                // use closes the stream even when write throws, and the IOException is caught
                // below.
                FileOutputStream(imageFile).use { stream ->
                    stream.write(imageBytes)
                    stream.flush()
                }
                // A download also adds the image to the gallery
                if (output == ValteZoOutput.DOWNLOAD) {
                    context?.toast(getString(R.string.text_download_successful))
                    context?.let {
                        // Scanning makes the saved file appear in the gallery.
                        SingleMediaScanner(it, imageFile)
                    }
                }
                if (share) {
                    context?.let {
                        // The authority string must match a FileProvider declared in the manifest,
                        // or getUriForFile throws.
                        uri = FileProvider.getUriForFile(
                            it,
                            "garrorix.artistic.magic.effect.fileprovider",
                            imageFile
                        )
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                context?.toast(getString(R.string.error_save))
            }
        }
        return uri
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the last native ad with the view, since the loading dialog that showed it
        // belongs to this view.
        unifiedNativeAd?.destroy()
    }
}
