package eldefen.electronicmusic.populardjs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.squareup.picasso.PicassoProvider

import eldefen.electronicmusic.populardjs.presentation.splash.SplashActivity

import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Plays the part of the host (Android) for the app under Robolectric, and no more: it creates the content
// providers, has no Play Store, starts the activities the app asks for and lets the main looper run.
object AppHost {

    fun prepareDevice() {
        // Picasso.get() needs this provider set up, which Robolectric does not do by itself.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication())
            .declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        idle() // the device has been on for a while: the app ignores taps closer than a second to the last one
    }

    // Lets the main looper and the app's background work run until the condition holds (10 s at most)
    fun runUntil(condition: () -> Boolean): Boolean {
        // Wall time, not looper time: the backend calls run on real threads.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper's clock by 100 ms, running the tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return true
            // Gives background threads a moment before the next check.
            Thread.sleep(10)
        }
        return false
    }

    /**
     * The 1000 ms default clears the one-second gap the app keeps between taps.
     */
    fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    fun enterButton(splash: Activity): Button = splash.findViewById(R.id.splashButton)

    // Waits for the start-up to end: the privacy dialog, accepted when asked, then the Enter button
    fun waitForEnter(splash: SplashActivity, acceptPrivacyPolicy: Boolean = true): Boolean = runUntil {
        if (acceptPrivacyPolicy) {
            // Clicks on each pass while the dialog's view exists; once dismissed, the lookup finds
            // nothing and no click happens.
            splash.supportFragmentManager.findFragmentByTag("PRIVACY_POLICY_DIALOG")?.view
                ?.findViewById<View>(R.id.privacyPolicyAcceptButton)?.performClick()
        }
        enterButton(splash).visibility == View.VISIBLE
    }

    // Starts, as Android would, the activity that the given one asked for
    fun <T : Activity> startNext(from: Activity): T {
        // Consumes the intent: a second call sees the next one or fails.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<T>
        // Passing the intent gives the new activity its extras.
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    // The visible texts of a view and its children, in layout order
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Blank texts are dropped, so an empty description adds nothing.
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
