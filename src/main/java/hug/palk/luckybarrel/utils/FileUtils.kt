package hug.palk.luckybarrel.utils

import android.content.Context
import java.io.File

object FileUtils {

    private const val SCORES_FILE = "scores.json"

    /**
     * The saved scores JSON, or null when none was saved yet.
     */
    fun loadListScores(context: Context): String? {
        val file = File(context.filesDir, SCORES_FILE)
        return if (file.exists()) file.readText() else null
    }

    fun saveScores(json: String, context: Context) {
        File(context.filesDir, SCORES_FILE).writeText(json)
    }
}
