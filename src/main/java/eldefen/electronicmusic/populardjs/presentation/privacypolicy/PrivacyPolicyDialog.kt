/*
 * Shows a privacy-policy dialog that closes only through Accept, which tells the host activity
 * before dismissing; the link opens the policy and leaves the dialog up.
 */
package eldefen.electronicmusic.populardjs.presentation.privacypolicy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.utils.Navigation
import eldefen.electronicmusic.populardjs.utils.extensions.setSafeClickListener

class PrivacyPolicyDialog : DialogFragment() {

    interface PrivacyPolicyActions {
        fun onPrivacyPolicyAccepted()
    }

    companion object {
        /**
         * Create it here, not with the constructor: only this sets isCancelable to false, so back
         * and outside taps cannot close it.
         */
        fun newInstance() = PrivacyPolicyDialog().apply { isCancelable = false }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.privacyPolicyLinkTextView).setSafeClickListener {
            Navigation.navigateToPrivacyPolicyView(requireActivity())
        }
        // The host activity must implement PrivacyPolicyActions, or the cast throws
        // ClassCastException on tap.
        view.findViewById<Button>(R.id.privacyPolicyAcceptButton).setSafeClickListener {
            (activity as PrivacyPolicyActions).onPrivacyPolicyAccepted()
            dismiss()
        }
    }
}
