/*
 * Picks the privacy text when the extra "type" equals "Privacy" and the terms in every other case,
 * a missing extra included, then sets the title and loads the whole asset file into tv_content on
 * the main thread.
 */
package cn.peltevex.efish.privacyview

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.peltevex.efish.R

/** Shows the privacy policy (extra "type" "Privacy") or the user terms ("Term"), from assets. */
class TermActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term)
        val privacy = intent.getStringExtra("type") == "Privacy"
        findViewById<TextView>(R.id.tv_title).text = if (privacy) "隐私政策" else "用户协议"
        findViewById<TextView>(R.id.tv_content).text =
            assets.open(if (privacy) "privacy.txt" else "term.txt").bufferedReader().use { it.readText() }
        findViewById<ImageView>(R.id.iv_webBack).setOnClickListener { finish() }
    }
}
