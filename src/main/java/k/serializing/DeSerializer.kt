/*
 * Turns a source of type S into typed Kotlin values by reflection. Subclasses supply the lookups
 * for child objects, text values and keyed entries. deSerialize starts from the reified target
 * type and calls buildValue, which picks a branch by target class. Scalars parse text from getStr,
 * lists and maps walk getMap entries, and any other class is built in buildObject, which recurses
 * into buildValue for each field. The annotations Name, Hide, Format and Optional steer each
 * field's lookup name, skipping, date parsing and defaults.
 */
package k.serializing

import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.URI
import java.net.URL
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import java.util.UUID

import k.common.CheckError
import k.common.Duration
import k.common.NotFoundError
import k.common.cast
import k.common.create
import k.common.default
import k.common.duration
import k.common.invoke
import k.common.isNull
import k.common.long
import k.common.merge
import k.common.orThrow
import k.common.quoted
import k.common.same
import k.common.str
import k.common.zeroID
import k.ofl.OFL
import k.ofl.OflObject

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * Holds the raw source text, which the top-level call uses as the string when the target itself is
 * a scalar.
 */
@Suppress("UNUSED")
abstract class DeSerializer<S>(val source: String) {

    /**
     * Returns the named child, or null when absent; buildValue's object branch treats null as
     * missing and asks applyDefault instead.
     */
    abstract fun getObj(obj: S, name: String): S?

    abstract fun getValue(obj: S, path: String): String?

    abstract fun getValue(item: Any): String

    /**
     * Entries under path, or null when absent; each key is passed on as key, and the
     * getValue(item) overload turns an entry into text.
     */
    abstract fun getMap(obj: S, path: String): Map<String, Any>?

    inline fun <reified T> deSerialize(obj: S, path: String): T {
        // Reified T keeps generic arguments, so List<Foo> arrives as a ParameterizedType whose raw
        // type picks the branch and whose argument gives the element class.
        val type = typeOf<T>().javaType
        val clazz = type.let { (it as? ParameterizedType)?.rawType ?: it } as Class<*>
        val msg = "Failed to unmarshall ${clazz}"

        return try {
            buildValue(
                path,
                type = type,
                clazz = clazz,
                format = "",
                obj = obj,
                key = "",
                getStr = { source },
                applyDefault = { value, noValueDefault, _ -> value ?: noValueDefault() }
            )
                .cast<T>()
        } catch (e: Throwable) {
            // Any failure from any depth is rethrown as a plain Exception whose message names the
            // target class and the original error text.
            throw Exception("$msg\n$e")
        }
    }

    /**
     * A null map gives null, which the caller's applyDefault then resolves.
     */
    fun buildList(obj: S, type: Type, clazz: Class<*>, path: String): List<Any?>? =
        getMap(obj, path)?.map { (key, item) ->
            buildValue(
                "",
                type,
                clazz,
                obj = item.cast(),
                getStr = { getValue(item) },
                key = key
            )
        }

    /**
     * getStr is a lambda, so only scalar branches read text; collection and object branches never
     * call it, so a missing value there goes through applyDefault rather than failing the lookup.
     * The first matching branch wins.
     */
    fun buildValue(
        path: String,
        type: Type,
        clazz: Class<*>,
        format: String = "",
        obj: S,
        key: String,
        getStr: () -> String,
        applyDefault: (value: Any?, noValueDefault: () -> Any?, allowDefValue: Boolean) -> Any? = { value, _, _ -> value }
    ): Any? = when {
        clazz == String::class.java -> getStr()

        clazz == OFL::class.java || clazz == OflObject::class.java -> OFL(getStr())

        clazz == Byte::class.javaPrimitiveType -> getStr().toByte()
        clazz == UByte::class.java -> getStr().toUByte()

        clazz == Short::class.javaPrimitiveType -> getStr().toShort()
        clazz == UShort::class.java -> getStr().toUShort()

        clazz.let { it == Int::class.javaPrimitiveType || it == Int::class.javaObjectType } -> getStr().toInt()
        clazz == UInt::class.java -> getStr().toUInt()

        clazz == Long::class.javaPrimitiveType -> getStr().toLong()
        clazz == ULong::class.java -> getStr().toULong()

        clazz == Double::class.javaPrimitiveType -> getStr().toDouble()

        clazz == Float::class.javaPrimitiveType -> getStr().toFloat()

        clazz == Duration::class.java -> getStr().duration

        // toBoolean gives true only for "true" in any case, so "yes" or "1" give false.
        clazz == Boolean::class.javaPrimitiveType -> getStr().toBoolean()

        clazz == LocalDateTime::class.java -> LocalDateTime.parse(getStr())

        clazz == LocalDate::class.java -> LocalDate.parse(getStr())

        // format comes from the field's Format annotation; an empty format treats the text as
        // milliseconds since the epoch, and any other unlisted format goes to Date.parse.
        clazz == Date::class.java ->
            when (format) {
                "ISO8601" -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z z").parse(getStr())
                "ISO8601-OFFSET" -> OffsetDateTime.parse(getStr(), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    .toInstant()
                    .toEpochMilli()
                    .let { Date(it) }

                "" -> getStr().long.let { Date(it) }
                else -> Date.parse(getStr())
            }

        clazz == Instant::class.java -> Instant.parse(getStr())

        clazz == URI::class.java -> URI(getStr())

        clazz == URL::class.java -> URI(getStr()).toURL()

        clazz == Path::class.java -> Path.of(getStr())

        clazz == File::class.java -> File(getStr())

        // An empty string yields a new random UUID on each call and "0" yields zeroID.
        clazz == UUID::class.java -> getStr().let {
            when (it) {
                "" -> UUID.randomUUID()
                "0" -> zeroID
                else -> UUID.fromString(it)
            }
        }

        // A missing list becomes an empty LinkedList when the Optional default is empty.
        clazz == LinkedList::class.java ->
            LinkedList<Any?>(
                applyDefault(buildList(obj, type, type.get(0), path), { emptyList<Any?>() }, false)
                    .cast<Collection<Any?>>()
            )

        clazz.let { it == ArrayList::class.java || it == List::class.java } ->
            applyDefault(buildList(obj, type, type.get(0), path), { emptyList<Any?>() }, false)

        // Each value is built with the map's second type argument as its class and its map key
        // passed as key.
        clazz == Map::class.java ->
            applyDefault(
                getMap(obj, path)?.mapValues { (k, v) ->
                    buildValue(
                        "",
                        clazz,
                        type.get(1),
                        obj = v.cast(),
                        getStr = { getValue(v) },
                        key = k
                    )
                },
                { emptyMap<Any?, Any?>() },
                false
            )

        clazz.isEnum ->
            getStr().let {
                clazz.enumConstants.find { item -> item.str same it }.orThrow("$it is not part of $clazz")
            }

        else -> run {
            // An empty path means obj already is the object to build, as for list or map elements.
            val item = if (path == "") obj else getObj(obj, path)

            if (item == null)
                // Unlike the collection branches, a missing object accepts a non-empty Optional
                // default; an empty one uses clazz.invoke().
                applyDefault(null, { clazz.invoke() }, true)
            else
                buildObject(clazz, item, path, key)
        }
    }

    private fun buildObject(clazz: Class<*>, obj: S, path: String, key: String): Any? {
        val fs = clazz.declaredFields
        // Only the first N declared fields are built, N being the largest constructor parameter
        // count; Hide is applied after this cut, so with fields a, b, c and a two-parameter
        // constructor only a and b are considered.
        val fsSize = clazz.constructors.maxOf { it.parameterCount }
        // The incoming key stands in for the first built field's text and is cleared after each
        // field, so an element stored under "x" gets "x" as its first field.
        var pendingKey = key

        return fs
            .take(fsSize)
            .filter { it.getAnnotation(Hide::class.java).isNull() }
            .map {
                val name = it.getAnnotation(Name::class.java)?.value.default(it.name)
                val dottedPath = path.merge(".") + name

                buildValue(
                    name,
                    it.genericType,
                    it.type,
                    obj = obj,
                    key = "",
                    getStr = {
                            pendingKey
                            .ifEmpty { getValue(obj, name) ?: it.getDefault() ?: throw NotFoundError("${dottedPath.quoted} not found") }
                    },
                    format = it.getAnnotation(Format::class.java)?.value ?: "",
                    applyDefault = {
                            value, noValueDefault, allowDefValue ->
                        value ?: run {
                            // Without Optional a missing collection or object is an error; an
                            // empty default uses noValueDefault, and a non-empty one is accepted
                            // only where allowDefValue is true.
                            val defValue = it.getDefault() ?: throw NotFoundError("${path.quoted} not found")

                            if (defValue.isEmpty())
                                noValueDefault()
                            else {
                                if (!allowDefValue)
                                    throw CheckError("Default value for $path must be empty string")

                                defValue
                            }
                        }
                    }
                )
                    .also { pendingKey = "" }!!
            }
            .toTypedArray()
            .let { clazz.create(it) }
    }

    /**
     * The type argument must itself be a plain class; a raw type or a nested generic such as
     * List<List<Int>> throws ClassCastException.
     */
    fun Type.get(index: Int): Class<*> =
        (this as ParameterizedType).actualTypeArguments[index] as Class<*>

    /**
     * Default value given by the [Optional] annotation, or null if the field has none.
     */
    fun Field.getDefault() = getAnnotation(Optional::class.java)?.value
}
