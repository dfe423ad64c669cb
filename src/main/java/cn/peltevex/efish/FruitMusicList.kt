package cn.peltevex.efish

/**
 * url is the id passed to startMusic; oncheck marks the selected entry.
 */
class FruitMusicList(val url: Int, val name: String, var oncheck: Boolean)
