/*
 * Gathers static helpers that move the user between screens or hand off to other apps. The main
 * screen is chosen from the session configuration and replaces the caller. The player and image
 * screens are launched for a result under request code 202. Calls that open outside apps catch the
 * failure to find a handler and print its trace, so the user stays where they are. The share
 * helper only builds the intent and returns it, and the caller must start it.
 */
package eldefen.electronicmusic.populardjs.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Video
import eldefen.electronicmusic.populardjs.presentation.image.main.MainImageActivity
import eldefen.electronicmusic.populardjs.presentation.image.player.PlayerImageActivity
import eldefen.electronicmusic.populardjs.presentation.main.MainActivity
import eldefen.electronicmusic.populardjs.presentation.player.PlayerActivity

class Navigation {
    companion object {
        fun navigateToMainView(activity: Activity) {
            // Only a content value exactly equal to "IMAGENES" selects the image main screen. Any
            // other value, including the same word in another case, opens the standard main
            // screen.
            if (SessionData.getConfiguration(activity).content == "IMAGENES") {
                activity.startActivity(Intent(activity, MainImageActivity::class.java))
            } else {
                activity.startActivity(Intent(activity, MainActivity::class.java))
            }
            // Finishing the caller keeps the back button from returning to it from the main
            // screen.
            activity.finish()
        }

        fun navigateToMainImageView(activity: Activity) {
            val mainImageActivity = Intent(activity, MainImageActivity::class.java)
            // All three result launches use request code 202, so a caller's result handler cannot
            // tell them apart by code alone.
            activity.startActivityForResult(mainImageActivity,202)
        }

        fun navigateToPlayerView(activity: Activity, isFromFavourites: Boolean) {
            val playerActivity = Intent(activity, PlayerActivity::class.java)
            // The receiving screen must read this exact key, "isFromFavourites", to get the flag.
            playerActivity.putExtra("isFromFavourites", isFromFavourites)
            activity.startActivityForResult(playerActivity,202)
        }

        fun navigateToPlayerImageView(activity: Activity) {
            val playerImageActivity = Intent(activity, PlayerImageActivity::class.java)
            activity.startActivityForResult(playerImageActivity,202)
        }

        fun navigateToFeedback(activity: Activity) {
            try {
                val sendMail = Intent(Intent.ACTION_SENDTO)
                // The URI is the feedback resource followed directly by the app's English name,
                // with no separator added, so any separator has to be part of the first resource.
                sendMail.data = Uri.parse(
                    activity.getString(R.string.feedbackEmail) +
                            activity.getString(R.string.launcherEnglishName)
                )
                // ACTION_SENDTO matches only apps that handle the URI's scheme, and the chooser
                // lets the user pick among them.
                activity.startActivity(Intent.createChooser(sendMail, "Send Email"))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        }

        fun navigateToAddVideos(activity: Activity) {
            try {
                val sendMail = Intent(Intent.ACTION_SENDTO)
                // The three resources are joined in order with nothing between them: intro, app
                // name, end.
                sendMail.data = Uri.parse(
                    activity.getString(R.string.addVideoEmailIntro) +
                            activity.getString(R.string.launcherEnglishName) +
                            activity.getString(R.string.addVideoEmailEnd)
                )
                activity.startActivity(Intent.createChooser(sendMail, "Send Email"))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        }

        fun navigateToCrossPromotionView(activity: Activity) {
            // The link is checked first, so a configuration without a promoted app makes this call
            // do nothing.
            if (SessionData.getConfiguration(activity) != null && SessionData.getConfiguration(
                    activity
                ).promotedAppLink != null
            ) {
                try {
                    val url: String = SessionData.getConfiguration(activity).promotedAppLink!!
                    val uri: String = String.format(url)
                    val uriLink: Uri = Uri.parse(uri)
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uriLink))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        fun navigateToYouTubeView(activity: Activity) {
            // Opens the store page of the YouTube app through the market scheme. This catch covers
            // any Exception, not only a missing handler.
            try {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.youtube")
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun navigateToShare(context: Context, video: Video?): Intent {
            val builder = StringBuilder("")

            video?.let {
                try {
                    builder.append(video.title)
                        .append(
                            " - "
                        )
                        .append(video.url)
                        .append("\n")
                        .append("\n")
                        .append(context.getString(R.string.playerShareText, context.packageName))
                } catch (e: NullPointerException) {
                    // Anything already appended before the exception stays in the builder, and the
                    // alternative message follows it.
                    builder.append(
                        context.getString(
                            R.string.playerShareTextAlternative,
                            context.packageName
                        )
                    )
                }
            } ?: run {
                // A null video produces only the alternative message.
                builder.append(
                    context.getString(
                        R.string.playerShareTextAlternative,
                        context.packageName
                    )
                )
            }

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString())
            shareIntent.type = "text/plain"
            return shareIntent
        }

        fun navigateToRateView(context: Context) {
            try {
                // The package name fills the placeholder in rateUrlMarket, so the link points to
                // this app's own store listing.
                val uri: String = String.format(context.getString(R.string.rateUrlMarket), context.packageName)
                val uriLink: Uri = Uri.parse(uri)
                val intent = Intent(Intent.ACTION_VIEW, uriLink)
                // Android requires NEW_TASK when a plain Context that is not an Activity starts an
                // activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }  catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        fun navigateToPrivacyPolicyView(activity: Activity) {
            try {
                val privacyPolicyIntent = Intent(Intent.ACTION_VIEW)
                privacyPolicyIntent.data = Uri.parse(activity.getString(R.string.privacyPolicyUrl))
                activity.startActivity(privacyPolicyIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
