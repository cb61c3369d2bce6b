package hug.palk.luckybarrel.models

/**
 * The saved times, as Gson reads and writes them in the scores file.
 */
class Score(val timers: MutableList<String>)
