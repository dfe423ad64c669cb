package cn.peltevex.efish

/**
 * id is the raw resource that startMusic plays; oncheck marks the selected entry.
 */
class FruitMusicList(val id: Int, val name: String, var oncheck: Boolean)
