/*
 * Difficulty codes; CardAdapter maps them to card-height dividers.
 */
package hug.palk.luckybarrel.base

object LEVEL {

    const val EASY = 1
    const val MIDDLE = 2
    const val HARD = 3
}
