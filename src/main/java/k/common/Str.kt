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
	(e.message ?: e.javaClass.name) as String
}
