package cn.peltevex.efish.privacyview

import android.app.Dialog
import android.content.Context
import cn.peltevex.efish.R

/**
 * The exit dialog; MainActivity sizes it and wires btn_exit and btn_enter.
 */
class ExitDialog(context: Context) : Dialog(context, R.style.ExitThemeDialog) {
    init {
        setContentView(R.layout.dialog_exit)
    }
}
