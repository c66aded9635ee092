/*
 * Starts the app under Robolectric, its host here (not one of the tests): the auth stand-in from
 * stubs/ listens on 127.0.0.1 and NetworkManager is pointed at it, then the launcher activity runs
 * through the manifest. It prints the texts of the shown screen and saves a PNG of it under target/.
 * Run it as the README says; `-Dstart.tab=tab_mine` (or tab_discover) shows another tab.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.net.http.NetworkManager
import com.example.androidemptyproject.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.AuthStubServer
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = AuthStubServer().start()
        NetworkManager.resetForTest()
        NetworkManager.init(RuntimeEnvironment.getApplication(), server.baseUrl)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("start.tab")?.let { name ->
            activity.switchToTab(R.id::class.java.getField(name).getInt(null))
        }
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val root = activity.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $png (auth stand-in was on ${server.baseUrl})")
        server.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

fun main() {
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
