package cn.peltevex.efish.fragment

import androidx.fragment.app.Fragment
import cn.peltevex.efish.R

/** Shows fm_home; MainActivity wires its views. */
class HomeFragment : Fragment(R.layout.fm_home)
