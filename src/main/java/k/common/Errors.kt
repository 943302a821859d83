/*
 * Error types for missing and invalid values, plus a null-to-NotFoundError helper.
 */
package k.common

class NotFoundError(message: String) : Exception(message)
class CheckError(message: String) : Exception(message)

fun <T> T?.orThrow(message: String) = this ?: throw NotFoundError(message)
