/*
 * Stand-in for CameraX's androidx.camera.view.PreviewView (camera-view is not served). A plain
 * FrameLayout usable from XML: it turns black while a bound Preview streams to it (there is no
 * camera picture here) and clears when the camera is unbound.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val surfaceProvider = Preview.SurfaceProvider { camera ->
        setBackgroundColor(if (camera != null) Color.BLACK else Color.TRANSPARENT)
    }
}
