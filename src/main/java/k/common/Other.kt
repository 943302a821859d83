/*
 * Small extensions for random IDs, loose conversions through the str text form, null-or-empty
 * fallbacks, and list and map helpers. The ensure and contains checks compare strings ignoring
 * case with same(), and compare files by name with dots removed. The reflection helpers build
 * instances from a Class.
 */
package k.common

import java.io.File
import java.net.URI
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.UUID
// Imported explicitly so that `+` below resolves to the standard library, not to the overloads in this file
import kotlin.collections.plus

/**
 * A random UUID's text with its dashes removed, leaving 32 hex digits.
 */
val ID get() = UUID.randomUUID().str.minus("-")
val zeroID = UUID(0, 0)
val Date.local get() = toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()

infix fun <T> Collection<T>.contains(value: Collection<T>) = containsAll(value)

/**
 * Both go through str, so null becomes empty text; bln is true only for "true" in any case, and
 * long throws NumberFormatException on empty or non-numeric text.
 */
val Any?.bln get() = str.toBoolean()
val Any?.long get() = str.toLong()
fun <T> Any?.cast() = this as T
fun Any?.isNull() = this == null
fun Any?.isNotNull() = this != null
fun <T> Boolean.choose(trueVal: T, falseVal: T) = if (this) trueVal else falseVal
/**
 * A null list and an empty list both fall back; the next overload wraps the single fallback value
 * in a list.
 */
inline infix fun <T> List<T>?.default(list: List<T>) = this?.let { if(it.isEmpty()) list else this } ?: list
inline infix fun <T> List<T>?.default(value: T) = this?.let { if(it.isEmpty()) listOf(value) else this } ?: listOf(value)

// Adds value unless already present; strings compare with same(), files by name without dots
inline infix fun <T> List<T>?.ensure(value: T) = this?.let {
	if(when (value) {
			is String -> it.firstOrNull { item -> item.cast<String>().same(value) } != null
			is File -> it.firstOrNull { item -> item.cast<File>().name.minus(".").same(value.name.minus(".")) } != null
			else -> it.contains(value)
		})
		this
	else
		it + value
} ?: listOf(value)

/**
 * A null value leaves the list or map unchanged instead of adding a null entry.
 */
infix operator fun <T> List<T>.plus(value: T?) = value ?.let { this + value } ?: this
infix operator fun <K, V> Map<K, V>.plus(value: Pair<K, V>?) = value ?.let { this + value } ?: this

infix fun <T> List<T>?.contains(evaluator: (T) -> Boolean) = this?.firstOrNull(evaluator) != null

inline infix fun <T> List<T>?.contains(value: T): Boolean = (this ?: return false).let { _this ->
	when (value) {
		is String -> _this.firstOrNull { item -> item.cast<String>().same(value) } != null
		is File -> _this.firstOrNull { item -> item.cast<File>().name.minus(".").same(value.name.minus(".")) } != null
		else -> _this.contains(value)
	}
}

val URI.isEmpty get() = this.str.isBlank()

val isWindows get() = System.getProperty("os.name").startsWith("Windows", true)

/**
 * Keeps entries whose key is missing, null or mapped to a different value in the other map, e.g.
 * {a=1,b=2} diff {a=1,b=3} gives {b=2}.
 */
infix fun <K, V> Map<K, V>.diff(value: Map<K, V>) = this.filter { value[it.key].let { otherValue -> otherValue == null || otherValue != it.value } }

typealias Duration = java.time.Duration

/**
 * Needs a public constructor with no parameters.
 */
operator fun <T> Class<T>.invoke(): T = getConstructor().newInstance()
// The public constructor taking exactly args.size parameters, so fields left out of args pick a smaller one
fun Class<*>.create(args: Array<out Any?>): Any = constructors.first { it.parameterCount == args.size }.newInstance(*args)
