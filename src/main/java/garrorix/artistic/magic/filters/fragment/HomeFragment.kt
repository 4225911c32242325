/*
 * Shows the images saved in the app-named folder under the public Pictures directory as a
 * three-column grid, and lets the user open them full screen, share them or delete them. When the
 * view is created, the activity's fab and bottom app bar are shown, the effect list is initialized
 * if AppPref says it has not been, and images are listed at once if storage permission is held;
 * otherwise permission is requested with code 11 and the grant result starts the listing. Listing
 * reads files on the IO dispatcher and then builds the adapter on the main thread. Deletes from
 * the grid and from the viewer both pass through the optional confirmation dialog into
 * deleteImage, which keeps imagesList, the adapter, the empty state and the viewer in step.
 */
package garrorix.artistic.magic.filters.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import garrorix.artistic.magic.filters.ArtisticValteZo
import garrorix.artistic.magic.filters.R
import garrorix.artistic.magic.filters.adapter.HomeAdapter
import garrorix.artistic.magic.filters.sharedpref.AppPref
import garrorix.artistic.magic.filters.utils.FullScreenImageOverlayView
import garrorix.artistic.magic.filters.utils.startShareImageIntent
import garrorix.artistic.magic.filters.viewmodel.HomeViewModel
import garrorix.core.extensions.hasPermissions
import garrorix.core.extensions.loadImageFromPath
import garrorix.core.extensions.makeGone
import garrorix.core.extensions.makeVisible

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.listeners.OnImageChangeListener
import com.stfalcon.imageviewer.loader.ImageLoader

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A ui fragment to show saved artistic images
 */
class HomeFragment : Fragment(), HomeAdapter.HomeAdapterActions {
    private var fab: FloatingActionButton? = null
    private var bottomAppBar: BottomAppBar? = null
    private lateinit var homeAdapter: HomeAdapter
    /**
     * Replaced by each loadImages call, and also handed to the adapter and the viewer, so
     * positions reported by either are used as indexes into this list.
     */
    private lateinit var imagesList: ArrayList<File>
    /**
     * Assigned only in onImageClicked; deleteImage refreshes it only when updateViewer is true,
     * which only the viewer overlay passes, so it has been set by then.
     */
    private lateinit var stfalconImageViewer: StfalconImageViewer<File>
    private val viewModel: HomeViewModel by viewModel()

    /**
     * handle image delete, file will be deleted from device, also updatin internal list
     */
    private fun deleteImage(imagePath: String, itemPos: Int, updateViewer: Boolean) {
        // itemPos must point at the same entry in imagesList as the adapter item. The list shrinks
        // first, then the adapter is notified, then the empty state and the viewer are updated
        // from the shortened list.
        val file = File(imagePath)
        if (file.exists()) {
            // Only existence is checked beforehand, so the entry is removed from the list whenever
            // the file existed.
            file.delete()
            imagesList.removeAt(itemPos)
            homeAdapter.onItemDeleted(itemPos)
            updateEmptyState(imagesList)
            if (updateViewer) stfalconImageViewer.updateImages(imagesList)
        } else {
            // A missing file leaves the list and the grid unchanged and only shows a snackbar on
            // the clHome view.
            val errorSnackbar = Snackbar.make(
                requireView().findViewById(R.id.clHome),
                resources.getString(R.string.error_delete),
                Snackbar.LENGTH_LONG
            )
            errorSnackbar.show()
        }
    }

    /**
     * load saved images from the app's pictures folder to homefragment on background thread using coroutines
     */
    private fun loadImages() {
        // A fresh list per call, so a repeated load starts empty instead of appending duplicates.
        imagesList = ArrayList()
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                async {
                    // listFiles gives null when the folder does not exist, and the safe-call chain
                    // then adds nothing, leaving the empty state visible. Files are sorted newest
                    // first, so modification times 100, 300 and 200 end up ordered 300, 200, 100.
                    File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ), context?.getString(R.string.app_name)
                    ).listFiles()?.sortedByDescending { it.lastModified() }?.forEach {
                        imagesList.add(it)
                    }
                }
            }.await()
            // Runs after await back on the view's lifecycleScope main dispatcher, since it touches
            // views; the file listing above stays on IO. The view's scope ends with the view, so a
            // listing still running when the user leaves is dropped, and onViewCreated lists again.
            setupRecyclerView(imagesList)
        }
    }

    /**
     * show image delete dialog
     */
    private fun showDeleteDialog(imagePath: String, itemPos: Int, updateViewer: Boolean) {
        // context!! throws if the fragment is no longer attached when a delete is requested.
        MaterialDialog(context!!).apply {
            message(R.string.dialog_delete_msg)
            checkBoxPrompt(res = R.string.cb_dont_ask_delete,
                onToggle = {
                    if (it) {
                        // Checking the box turns off confirmation for later deletes through this
                        // shared flag. Unchecking it again does not set the flag back to true.
                        ArtisticValteZo.showDeleteDialog = false
                    }
                })
            negativeButton(res = R.string.btn_no) {
                it.dismiss()
            }
            positiveButton(res = R.string.btn_yes) {
                // The actual delete happens only on the positive button; the negative button just
                // dismisses the dialog.
                deleteImage(imagePath, itemPos, updateViewer)
            }
        }.show()
    }

    /**
     * update the view component on basis of image list
     * check if there are any images or not
     */
    private fun updateEmptyState(list: ArrayList<File>) {
        if (list.isNotEmpty()) {
            requireView().findViewById<Group>(R.id.groupEmptyStateHome).makeGone()
        } else {
            requireView().findViewById<Group>(R.id.groupEmptyStateHome).makeVisible()
        }
    }

    /**
     * setup the recyclerview with list for showing grid of images
     */
    private fun setupRecyclerView(list: ArrayList<File>) {
        updateEmptyState(list)
        requireView().findViewById<RecyclerView>(R.id.rvHome).layoutManager =
            GridLayoutManager(context, 3)
        // Passing this makes the adapter's delete, open and share callbacks arrive in the
        // HomeAdapterActions overrides below.
        homeAdapter = HomeAdapter(list, this, context)
        requireView().findViewById<RecyclerView>(R.id.rvHome).adapter = homeAdapter
    }

    /**
     * Helper function to hide the fab and the bottom app bar
     */
    private fun hideBottomAppBar() {
        fab?.makeGone()
        bottomAppBar?.makeGone()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    // HomeAdapterActions
    override fun onDeleteClicked(imagePath: String, itemPos: Int) {
        // false because the delete comes from the grid, where no viewer needs refreshing.
        if (ArtisticValteZo.showDeleteDialog) {
            showDeleteDialog(imagePath, itemPos, false)
        } else {
            deleteImage(imagePath, itemPos, false)
        }
    }

    // HomeAdapterActions
    override fun onImageClicked(imageView: AppCompatImageView, imageFile: File, itemPos: Int) {
        // A new overlay is made each time the viewer opens and is bound to the tapped file and
        // position before showing.
        val fullScreenImageOverlayView = FullScreenImageOverlayView(context)
        fullScreenImageOverlayView.update(imageFile, itemPos)
        fullScreenImageOverlayView.setActionListener(object :
            FullScreenImageOverlayView.FullScreenImageOverlayActions {
            override fun onDeleteClick(imagePath: String, itemPos: Int) {
                if (ArtisticValteZo.showDeleteDialog) {
                    // true so the open viewer's image list is refreshed after the entry is
                    // removed.
                    showDeleteDialog(imagePath, itemPos, true)
                } else {
                    deleteImage(imagePath, itemPos, true)
                }
            }

            override fun onShareClick(imagePath: String) {
                // Shares the path the same way as the grid's onShareClicked.
                Uri.parse(imagePath).apply {
                    context.startShareImageIntent(this)
                }
            }
        })

        stfalconImageViewer =
            StfalconImageViewer.Builder(context, imagesList, FileImageLoader)
                .withStartPosition(itemPos)
                .withImagesMargin(context, R.dimen.stfalcon_image_margin)
                .withHiddenStatusBar(true)
                .withOverlayView(fullScreenImageOverlayView)
                .withImageChangeListener(object : OnImageChangeListener {
                    // Keeps the overlay's file and position in step with swiping, so delete and
                    // share act on the image currently shown.
                    override fun onImageChange(position: Int) {
                        fullScreenImageOverlayView.update(imagesList[position], position)
                    }
                })
                .show()
    }

    // HomeAdapterActions
    override fun onShareClicked(imagePath: String) {
        Uri.parse(imagePath).apply {
            context.startShareImageIntent(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize fab and bottom app bar and display it
        fab = activity?.findViewById(R.id.fabMainActivity)
        // The bottom app bar id is looked up through the effect module's R class, because the view
        // lives in the activity layout.
        bottomAppBar = activity?.findViewById(garrorix.artistic.magic.effect.R.id.bottomAppBar)
        fab?.makeVisible()
        bottomAppBar?.makeVisible()
        // Runs the effect list setup only until AppPref records that it has been done.
        if (!AppPref.isEffectListInitialized) {
            // initialize effect list if not done
            viewModel.initializeEffectList(context!!)
        }
        if (hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadImages()
        } else {
            // Request code 11 is the one matched in onRequestPermissionsResult, which then loads
            // the images.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
        }
        // open new image editing screen
        fab?.setOnClickListener {
            // hide fab and bottom app bar on touch
            hideBottomAppBar()
            // The fab and bar were hidden just before this; they are shown again by onViewCreated
            // when this fragment's view is recreated.
            findNavController().navigate(R.id.action_homeFragment_to_valteZoFragment)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            11 -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    loadImages()
                } else {
                    // On denial the grid is never set up, so no images are shown until the
                    // permission is granted on a later view creation.
                    val errorSnackbar = Snackbar.make(
                        requireView().findViewById(R.id.clHome),
                        resources.getString(R.string.error_storage_permission_denied_home),
                        Snackbar.LENGTH_LONG
                    )
                    errorSnackbar.show()
                }
                // Other request codes fall through the when and are ignored.
                return
            }
        }
    }

    /**
     * to handle stfalcon image viewer list load on basis of file not URI
     */
    object FileImageLoader : ImageLoader<File> {
        /**
         * The viewer holds Files, so each one is loaded by its absolute path through the shared
         * image-loading extension.
         */
        override fun loadImage(imageView: ImageView, image: File) {
            imageView.loadImageFromPath(image.absolutePath)
        }
    }
}
