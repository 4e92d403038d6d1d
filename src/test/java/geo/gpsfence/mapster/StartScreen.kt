/*
 * Launches the app through launchMain on a 360 by 640 dp xhdpi screen with native graphics, and
 * idles the main looper so startup work finishes. It then draws the window's decor view into an
 * ARGB bitmap and writes it out as a PNG.
 */
package geo.gpsfence.mapster

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start command: launches the app as the launcher does and writes target/start-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreen {
    @Test
    fun start() {
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        // Sized from the laid-out decor view. For example, a window spanning the 360 dp width at
        // xhdpi's factor of 2 is 720 pixels wide.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // PNG is lossless, so the quality of 100 has no effect. The relative path resolves against
        // the working directory, and the target folder must already exist or opening the stream
        // fails.
        File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
