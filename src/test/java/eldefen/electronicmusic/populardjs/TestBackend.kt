package eldefen.electronicmusic.populardjs

import java.io.File
import java.net.ServerSocket
import java.net.Socket

// Runs the backend stand-in (stubs/backend/backend.py) on loopback for the tests, a fresh one for each test.
// The app is pointed at it through the system property that RequestClient reads.
object TestBackend {
    /**
     * Runs once per JVM: a port already in the property is reused, otherwise a free one is picked
     * and published so every test shares it.
     */
    private val port: Int = System.getProperty("populardjs.baseUrl")?.substringAfterLast(':')?.toInt()
        ?: ServerSocket(0).use { it.localPort }.also { System.setProperty("populardjs.baseUrl", "http://127.0.0.1:$it") }
    private var process: Process? = null

    val baseUrl get() = "http://127.0.0.1:$port"

    // Starts the stand-in on its data file, or on a copy with the given texts replaced
    fun start(vararg changes: Pair<String, String>) {
        // Stops any earlier instance first so the port is free again.
        stop()
        var data = File("stubs/backend/data.json")
        if (changes.isNotEmpty()) {
            // Replacements run in order, each on the previous result; a text not found changes
            // nothing.
            val text = changes.fold(data.readText()) { text, (old, new) -> text.replace(old, new) }
            data = File.createTempFile("backend", ".json").apply { deleteOnExit(); writeText(text) }
        }
        process = ProcessBuilder("python3", "stubs/backend/backend.py", "--port", "$port", "--data", data.path)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // Polls every 20 ms, for up to 10 s, until the port accepts a connection.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(20)
        }
        throw IllegalStateException("the backend stand-in did not start")
    }

    fun stop() {
        process?.destroy()
        // Waits for exit so the next start finds the port released.
        process?.waitFor()
        process = null
    }

    fun get(path: String): String = java.net.URL(baseUrl + path).readText()
}
