package cn.peltevex.efish

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric as a launcher would (README: mvn -B test -Dtest=AppStart) and
 * writes a PNG of each of the four tabs under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        for ((tab, name) in listOf(R.id.cv_homepage to "home", R.id.cv_modelpage to "model", R.id.cv_musicpage to "music", R.id.cv_mepage to "me")) {
            click(activity, tab)
            frame(100)
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/start-$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            assertTrue(file.length() > 0)
        }
    }
}
