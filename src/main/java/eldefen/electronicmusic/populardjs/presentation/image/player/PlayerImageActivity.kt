/*
 * Shows a single image that was chosen elsewhere. onCreate copies SessionData.currentImage, sets
 * up the toolbar, fills in the title and picture, and then starts GetImageTask to fetch the
 * description. The task makes an HTTP call off the main thread. When it completes, it parses the
 * JSON reply and writes the description into the TextView it was given. The Back key and the
 * toolbar up arrow both close the activity in the same way.
 */
package eldefen.electronicmusic.populardjs.presentation.image.player

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import eldefen.electronicmusic.populardjs.R
import eldefen.electronicmusic.populardjs.client.ImageClient
import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.model.Image
import eldefen.electronicmusic.populardjs.utils.CustomAppCompatActivity

import org.json.JSONException
import org.json.JSONObject

class PlayerImageActivity: CustomAppCompatActivity(){

    /**
     * Snapshot taken in onCreate; if SessionData held no image, the title and picture URL used
     * below are null.
     */
    private var currentImage: Image? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_image)
        currentImage = SessionData.currentImage
        loadHeader()
        loadView()
    }

    private fun loadHeader(){
        setSupportActionBar(findViewById<Toolbar>(R.id.playerToolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun loadView(){
        val playerTitleTextView: TextView = findViewById(R.id.playerTitleTextView)
        playerTitleTextView.text = currentImage?.title
        // Picasso loads the picture asynchronously; only failure is handled, by swapping in the
        // default thumbnail.
        Picasso.get().load(currentImage?.image).into(findViewById<ImageView>(R.id.playerImageView), object : Callback {
            override fun onSuccess() {

            }

            override fun onError(e: Exception) {
                findViewById<ImageView>(R.id.playerImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_default_thumbnail))
            }
        })
        val playerDescriptionTextView: TextView = findViewById(R.id.playerDescriptionTextView)
        // The task is started after the views exist, so it holds a ready TextView; its text
        // arrives later on the main thread.
        GetImageTask(this, playerDescriptionTextView).execute()
    }

    override fun onBackPressed() {
        finish()
        overrideTransition()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow closes the screen, but every item still reaches super, and its result
        // is returned.
        if (item.itemId == android.R.id.home) {
            finish()
            overrideTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    class GetImageTask(
        val context: Context, private val playerDescriptionTextView: TextView): AsyncTask<Void, Void, String>() {
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A null or empty reply leaves the description unchanged. The expected shape is
            // photo.description._content; a missing key throws JSONException, which is only
            // logged.
            if(result!= null && result.isNotEmpty()){
                try {
                    val jObject: JSONObject = JSONObject(result)
                    val description = jObject.getJSONObject("photo").getJSONObject("description").getString("_content")
                    playerDescriptionTextView.text = description
                } catch (e: JSONException) {
                    Log.i("JSON", "Error parsing JSON data from Flickr")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun doInBackground(vararg params: Void?): String ? {
            // The URL is read from SessionData on the background thread, not from currentImage; a
            // null URL is handed to ImageClient as it is.
            val imageUrl = SessionData.currentImage?.imageUrl
            return ImageClient.getHttpResponse(imageUrl, context)
        }

    }
}
