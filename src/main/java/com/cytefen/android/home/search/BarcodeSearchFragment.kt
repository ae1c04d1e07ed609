/*
 * Runs a camera barcode scanner and turns each scanned value into either a search or a link
 * prompt. On every resume the fragment registers its permission listener and asks for the camera
 * permission; scanning starts at once if the permission is already held, or later from the
 * listener's grant callback. On every pause it unregisters the listener and releases the capture,
 * so each resume or restart builds a fresh BarcodeCapture. The flash and auto-capture toggles are
 * written to default shared preferences by the callback and read back whenever a capture is built.
 * Any reported failure ends by popping this screen.
 */
package com.cytefen.android.home.search

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.barcode.Barcode
import com.cytefen.android.barcode.BarcodeCapture
import com.cytefen.android.barcode.ui.CameraCaptureView
import com.cytefen.android.barcode.ui.LinkPromptDialog
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.PermitterListenerRegistrar
import com.cytefen.android.home.di.HomeComponentProvider
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.UrlUtil

class BarcodeSearchFragment : Fragment() {

    /**
     * Holds the active capture; it is null while paused or after a scan, and only captureBarcode
     * sets it.
     */
    private var barcodeCapture: BarcodeCapture? = null

    private val callback = BarcodeCaptureCallback()

    /**
     * Assigned in onViewCreated, which runs before onResume and onPause use it.
     */
    lateinit var permitterListener: Permitter.Listener

    lateinit var metricsProvider: MetricsProvider

    /**
     * Assigned in onViewCreated before any capture is built, since captureBarcode reads it.
     */
    lateinit var sharedPreferences: SharedPreferences

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeComponentProvider).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): CameraCaptureView {
        return CameraCaptureView(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // A grant starts scanning; a denial or too many requests leaves the screen by popping the
        // back stack.
        permitterListener = object : Permitter.Listener {
            override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
                captureBarcode()
            }

            override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
                findNavController().popBackStack()
            }

            override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
                findNavController().popBackStack()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val permitterListenerRegistrar = requireActivity() as PermitterListenerRegistrar
        permitterListenerRegistrar.addPermitterListener(permitterListener)

        // A true result means the camera permission is already held; otherwise
        // onPermissionsGranted starts the capture later.
        if (permitterListenerRegistrar.obtainPermissions(Permitter.PERMISSION_REQUEST_CAMERA, null)) {
            captureBarcode()
        }
    }

    override fun onPause() {
        val permitterListenerRegistrar = requireActivity() as PermitterListenerRegistrar
        permitterListenerRegistrar.removePermitterListener(permitterListener)

        // Releasing on every pause frees the camera, and onResume then builds a new capture.
        pauseCapture()

        super.onPause()
    }

    fun captureBarcode() {
        // Preferences are read each time, so toggles saved by the callback apply to the next
        // capture; flash defaults to off and auto-capture to on.
        val barcode = BarcodeCapture(
                lifecycleScope = lifecycleScope,
                useFlash = sharedPreferences.getBoolean(PREFKEY_BARCODE_FLASH, false),
                useAutoCapture = sharedPreferences.getBoolean(
                        PREFKEY_BARCODE_AUTOCAPTURE,
                        true
                ),
                callback = callback
        )
        // Stored before starting so that pauseCapture can release this instance.
        barcodeCapture = barcode
        barcode.startCapture()
    }

    fun pauseCapture() {
        barcodeCapture?.release()
        barcodeCapture = null
    }

    inner class BarcodeCaptureCallback : BarcodeCapture.Callback {

        /**
         * The capture draws into the fragment's root view, which onCreateView creates as a
         * CameraCaptureView.
         */
        override val captureView get() = view as CameraCaptureView

        override fun onSuccess(barcode: Barcode) {
            val text = barcode.rawValue
            // The capture is released before the value is handled, so scanning resumes only if a
            // new capture is built, as the dialog's cancel listener does.
            pauseCapture()
            // A value that UrlUtil does not accept as a URL, such as "12345", goes straight to
            // search; an accepted URL first opens the link prompt.
            if (!UrlUtil.isValidUrl(text!!)) {
                navigateToSearch(text)
            } else {
                context?.let {
                    val dialog = LinkPromptDialog(
                            context = it,
                            uri = Uri.parse(text),
                            displayName = getString(R.string.app_name),
                            listener = object : LinkPromptDialog.Listener {
                                override fun onSearchClicked() {
                                    navigateToSearch(text)
                                }

                                override fun onLinkLaunched() {
                                    findNavController().popBackStack()
                                }
                            })

                    // Dismissing the prompt without choosing an action starts a fresh capture so
                    // the user can scan again.
                    dialog.setOnCancelListener {
                        captureBarcode()
                    }
                    dialog.show()
                }
            }
        }

        /**
         * Saved so that the next captureBarcode call uses the new setting.
         */
        override fun onFlashEnabledChanged(isEnabled: Boolean) {
            sharedPreferences.edit {
                putBoolean(PREFKEY_BARCODE_FLASH, isEnabled)
            }
        }

        override fun onAutoCaptureEnabledChanged(isEnabled: Boolean) {
            sharedPreferences.edit {
                putBoolean(PREFKEY_BARCODE_AUTOCAPTURE, isEnabled)
            }
        }

        /**
         * Each handled case shows its message, if any, and then falls through to the pop at the
         * end; SECURITY_EXCEPTION shows nothing but still leaves the screen.
         */
        override fun onFailure(failure: BarcodeCapture.Callback.Failure, failureParameter: Int?) {
            when (failure) {
                BarcodeCapture.Callback.Failure.CAMERA_NOT_FOUND -> {
                    Toast.makeText(activity, R.string.home_barcode_camera_not_found, Toast.LENGTH_LONG).show()
                }
                BarcodeCapture.Callback.Failure.MISSING_OCR_LIBS -> {
                    // The exception is created only to be reported; it is never thrown.
                    val exception = Exception()
                    metricsProvider.reportNonFatal(exception, "Can't start barcode detector due to missing vision dependencies.")

                    Toast.makeText(activity, R.string.home_barcode_ocr_missing_general, Toast.LENGTH_LONG).show()
                }
                BarcodeCapture.Callback.Failure.SECURITY_EXCEPTION -> {
                    /* Empty */
                }
                BarcodeCapture.Callback.Failure.MISSING_PLAY_SERVICES -> {
                    // failureParameter carries the Play Services status code that getErrorDialog
                    // needs, and this case requires it to be non-null.
                    GoogleApiAvailability.getInstance().getErrorDialog(
                            requireActivity(),
                            failureParameter!!,
                            100)?.show()
                }
                else -> throw IllegalStateException("unexpected failure code")
            }
            findNavController().popBackStack()
        }

        fun navigateToSearch(text: String) {
            // The query goes into the previous entry's saved state under "barcode_scanned_query"
            // as well as into the searchAction arguments, so the screen below can read it when it
            // is shown again.
            findNavController().previousBackStackEntry?.savedStateHandle?.set("barcode_scanned_query", text)
            findNavController().navigateFrom(R.id.barcode_search_dest, BarcodeSearchFragmentDirections.searchAction(text))
        }
    }

    companion object {
        /**
         * Both keys are shared by the reads in captureBarcode and the writes in the callback, so
         * renaming one resets that saved setting to its default.
         */
        private const val PREFKEY_BARCODE_AUTOCAPTURE = "user.use_autocapture_for_barcode_scan"
        private const val PREFKEY_BARCODE_FLASH = "user.use_flash_for_barcode_scan"
    }
}
