package eldefen.electronicmusic.populardjs

import eldefen.electronicmusic.populardjs.client.RequestClient
import eldefen.electronicmusic.populardjs.data.Preferences
import eldefen.electronicmusic.populardjs.data.SessionData

import org.junit.After
import org.junit.Before

// Each test: the app's static state as on a new install, a fresh backend stand-in, and the device prepared
abstract class AppTest {
    open val content = "HIBRIDO"

    @Before
    fun startApp() {
        TestBackend.start(content) // first: it sets the address that RequestClient reads once
        for (field in listOf("configuration", "images", "videos", "trendingVideos", "currentVideo", "currentImage", "dailyVideo")) {
            SessionData::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Preferences::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        RequestClient::class.java.getDeclaredField("requestInterface").apply { isAccessible = true }.set(null, null)
        AppHost.prepareDevice()
    }

    @After
    fun stopBackend() = TestBackend.stop()
}
