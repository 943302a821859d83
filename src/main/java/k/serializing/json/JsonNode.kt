/*
 * Base of the parsed tree: every node has a name, and key returns that name unless overridden.
 */
package k.serializing.json

abstract class JsonNode(val name: String) {
    open val key: String get() = name
}
