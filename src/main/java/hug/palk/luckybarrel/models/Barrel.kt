package hug.palk.luckybarrel.models

/**
 * One card: its number, and whether it is shown (a shown card takes no tap).
 */
class Barrel(val randomBarrel: Int) {

    var isChosen = false
}
