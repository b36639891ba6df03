/*
 * Holds shared string keys for the media browser tree, plus the Android media-browse extras for
 * content style and search.
 */
@file:JvmName("RadioPlayerServiceKt")

package net.zalmeza.telestense.RadioPlayer

const val BROWSABLE_ROOT = "/"

const val STATIONS_ROOT = "__STATIONS__"

const val PODCASTS_ROOT = "__PODCASTS__"

const val PODCASTS_DETAILS = "__PODCASTS_DETAILS__"

/**
 * These keys are Android media-browse extra names, so their strings must match the platform's
 * exactly.
 */
private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"

private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"

private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"

private const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"

private const val CONTENT_STYLE_LIST = 1
