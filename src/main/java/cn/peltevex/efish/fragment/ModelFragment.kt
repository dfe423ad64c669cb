package cn.peltevex.efish.fragment

import androidx.fragment.app.Fragment
import cn.peltevex.efish.R

/** Shows fm_model; MainActivity wires its views. */
class ModelFragment : Fragment(R.layout.fm_model)
