/*
 * Converts dp to whole pixels: 50 dp at density 2.625 is 131.25, rounded to 131.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import kotlin.math.roundToInt

object Util {
    fun convertDpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
}
