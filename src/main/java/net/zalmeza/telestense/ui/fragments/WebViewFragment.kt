/*
 * Declares file-private bundle keys for a page title and URL.
 */
package net.zalmeza.telestense.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

private const val ARG_TITLE = "title"
private const val ARG_URL = "url"

/**
 * Shows a web page: newInstance stores its URL and title in the arguments; the page loads in a
 * web view and the title goes to the action bar.
 */
class WebViewFragment : Fragment() {

    private var url: String? = null
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(ARG_URL)
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar?.title = title
        val webView = WebView(inflater.context)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        url?.let { webView.loadUrl(it) }
        return webView
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String?, title: String) =
            WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
