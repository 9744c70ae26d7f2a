/*
 * Customises the barcode scanner's viewfinder. The laser is disabled, border alpha is set to zero
 * and the finder is kept square. After the library draws its frame, an image resource is drawn
 * over the framing rectangle. Both constructors run init, so either construction path gets the
 * same setup.
 */
package pk.brarira.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import me.dm7.barcodescanner.core.ViewFinderView
import pk.brarira.R
import pk.brarira.common.CommonFunctions

class CustomViewFinderView : ViewFinderView {
    val PAINT: Paint = Paint()

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        setBorderColor(android.R.color.transparent)
        setLaserEnabled(false)
        setBorderAlpha(0.0f)
        setSquareViewFinder(true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTradeMark(canvas)
    }

    private fun drawTradeMark(canvas: Canvas) {
        val framingRect = framingRect
        val bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.qr_code)
        // The image is stretched into the framing rectangle grown by 35 dp on the left and top and
        // by 40 dp on the right and bottom, so it overhangs the scan area.
        canvas.drawBitmap(
            bitmap, null,
            RectF(
                framingRect.left.toFloat() - CommonFunctions.getDp(35),
                framingRect.top.toFloat() - CommonFunctions.getDp(35),
                framingRect.right.toFloat() + CommonFunctions.getDp(40),
                framingRect.bottom.toFloat() + CommonFunctions.getDp(40)
            ), null
        )
    }

    companion object
}
