/*
 * Wraps the single radio object found at the top of the response.
 */
package net.zalmeza.telestense.model

data class RootResponse(
    val radio: Radio
                       )
