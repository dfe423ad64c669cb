package cn.peltevex.efish.fragment

import androidx.fragment.app.Fragment
import cn.peltevex.efish.R

/** Shows fm_music; MainActivity wires its views. */
class MusicFragment : Fragment(R.layout.fm_music)
