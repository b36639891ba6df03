/*
 * The result contract for API requests: a parsed model on success, or a message string on error.
 */
package net.zalmeza.telestense.api

interface ApiCallback<T> {
    fun onSuccess(model: T)
    fun onError(error: String)
}
