/*
 * Opens a web page full-screen. The title and the address come from the launching intent's extras,
 * and the back icon closes the screen. The progress bar stays up until the first page load
 * finishes.
 */
package geo.gpsfence.mapster.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityWebviewBinding
import geo.gpsfence.mapster.utils.Constant

/** Shows the page of Constant.WEB_LINK under the title of Constant.WEB_TITLE. */
class WebviewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        binding.tvTitle.text = intent.getStringExtra(Constant.WEB_TITLE)
        binding.ivBack.setOnClickListener { finish() }

        binding.webView.webViewClient = object : WebViewClient() {
            // Nothing shows the progress bar again after this hides it, so later navigation inside
            // the page runs without it.
            override fun onPageFinished(view: WebView, url: String) {
                binding.progressBar.visibility = View.GONE
            }
        }
        // loadUrl needs a non-null String, so a missing WEB_LINK extra is replaced by an empty
        // string instead of passing null.
        binding.webView.loadUrl(intent.getStringExtra(Constant.WEB_LINK) ?: "")
    }
}
