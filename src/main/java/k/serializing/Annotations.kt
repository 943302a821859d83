/*
 * Field-only annotations that carry a rename, a format, an optional default text, or a hide flag
 * for serializing code.
 */
package k.serializing

@Target(AnnotationTarget.FIELD)
annotation class Name(val value: String)

@Target(AnnotationTarget.FIELD)
annotation class Format(val value: String)

@Target(AnnotationTarget.FIELD)
annotation class Optional(val value: String = "")

@Target(AnnotationTarget.FIELD)
annotation class Hide
