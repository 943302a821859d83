package k.common

/**
 * Doubles keep one decimal, e.g. 3.14159 becomes "3.1"; null becomes empty.
 */
val Any?.str get() = try {
	when(this) {
		is String -> this
		is Double -> "%.1f".format(this)
		is CharArray -> concatToString()
		is List<*> -> map { """"$it"""" }.joinToString(",", "[", "]")
		is Exception -> message ?: javaClass.name
		else -> this?.toString() ?: ""
	}
} catch (e: Throwable) {
	e.message ?: e.javaClass.name
}

infix fun String?.same(value: String?) = equals(value, true)
operator fun String.minus(text: String) = replace(text, "")
/**
 * A null or empty text yields the fallback.
 */
infix fun String?.default(value: String) = if (isNullOrEmpty()) value else this
// A non-empty text gets the separator after it, e.g. "a" becomes "a."; an empty one stays empty.
fun String.merge(separator: String) = if (isEmpty()) this else this + separator
val String.quoted get() = "\"$this\""
val String.duration: Duration get() = Duration.parse(this)
