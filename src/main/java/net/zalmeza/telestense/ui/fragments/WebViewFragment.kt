/*
 * Declares file-private bundle keys for a page title and URL.
 */
package net.zalmeza.telestense.ui.fragments

private const val ARG_TITLE = "title"
private const val ARG_URL = "url"
