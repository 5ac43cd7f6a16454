/*
 * Tests the image gallery in two roles. Reached from Home's view-all link, it is a second screen
 * with an Up arrow and no header image; with image content, it is the main screen itself, titled
 * in the device language. The viewer shows the tapped image's title at once and its description
 * once fetched, or leaves the description empty when the backend is down.
 */
package eldefen.electronicmusic.populardjs

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import eldefen.electronicmusic.populardjs.data.SessionData
import eldefen.electronicmusic.populardjs.presentation.image.main.MainImageActivity
import eldefen.electronicmusic.populardjs.presentation.image.player.PlayerImageActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ImagesTest : AppTest() {

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * True when the action bar shows the Up arrow, that is, when the DISPLAY_HOME_AS_UP bit of its
     * display options is set.
     */
    private fun AppCompatActivity.showsUp() = supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    private fun openGalleryFromHome(): MainImageActivity {
        val main = enterApp()
        main.findViewById<View>(R.id.imagesViewAllTextView).performClick()
        return AppHost.startNext<MainImageActivity>(main).also { AppHost.idle() }
    }

    private fun openFirstImage(gallery: MainImageActivity): PlayerImageActivity {
        // The tests then read SessionData.currentImage to learn which image row 0 holds.
        gallery.findViewById<RecyclerView>(R.id.mainRecyclerView).getChildAt(0).performClick()
        return AppHost.startNext(gallery)
    }

    @Test
    fun galleryListsTheImagesAndTheViewerShowsOneWithItsDescription() {
        val gallery = openGalleryFromHome()
        // Three rows here, against two in Home's image list.
        assertEquals(3, gallery.findViewById<RecyclerView>(R.id.mainRecyclerView).adapter!!.itemCount)
        assertEquals("DJ pictures", gallery.text(R.id.homeTitle))
        assertTrue(gallery.showsUp())
        assertFalse(gallery.findViewById<View>(R.id.homeImage).isShown)

        // Home shuffles the stored images: the first one may be any of them
        val descriptions = mapOf(
            "Warm-up at sunset" to "The crowd gathers at the beach stage.",
            "Behind the decks" to "Two turntables and a mixer before the set.",
            "Main stage lights" to "Lasers over the main stage at midnight."
        )
        val viewer = openFirstImage(gallery)
        val title = viewer.text(R.id.playerTitleTextView)
        assertEquals(SessionData.currentImage.title, title)
        assertTrue(AppHost.runUntil { viewer.text(R.id.playerDescriptionTextView) == descriptions[title] })
    }

    @Test
    @Config(qualifiers = "es")
    fun forImageContentTheGalleryIsTheMainScreenTitledInTheDeviceLanguage() {
        // Swapping HIBRIDO for IMAGENES makes the entry lead straight to MainImageActivity, which
        // the cast checks, and the es qualifier gives the Spanish title.
        TestBackend.start("HIBRIDO" to "IMAGENES")
        val gallery = enterApp() as MainImageActivity
        assertEquals("Fotos de DJs", gallery.text(R.id.homeTitle))
        assertFalse(gallery.showsUp())
        assertTrue(gallery.findViewById<View>(R.id.homeImage).isShown)
    }

    @Test
    fun viewerLeavesTheDescriptionEmptyWhenItCannotBeFetched() {
        val gallery = openGalleryFromHome()
        // Stopping the backend before the viewer opens makes the description fetch fail, while the
        // title still comes from stored data.
        TestBackend.stop()
        val viewer = openFirstImage(gallery)
        AppHost.idle()
        assertEquals(SessionData.currentImage.title, viewer.text(R.id.playerTitleTextView))
        assertEquals("", viewer.text(R.id.playerDescriptionTextView))
    }
}
