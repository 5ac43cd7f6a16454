/*
 * Asks the user to rate the app: Rate marks it rated in Preferences, opens the rating page and
 * closes; Later only closes, leaving that flag as it was.
 */
package eldefen.electronicmusic.populardjs.presentation.rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.utils.Navigation
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener

class RateDialog : DialogFragment() {

    companion object {
        /**
         * Left cancelable, unlike PrivacyPolicyDialog, so back or an outside tap closes it just
         * like Later.
         */
        fun newInstance() = RateDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.rateButton).setSafeClickListener {
            // The flag is stored before navigating, so it stays set even if opening the page
            // throws.
            Preferences.getInstance(activity).isAppRated = true
            Navigation.navigateToRateView(requireActivity())
            dismiss()
        }
        view.findViewById<Button>(R.id.rateLaterButton).setSafeClickListener { dismiss() }
    }
}
