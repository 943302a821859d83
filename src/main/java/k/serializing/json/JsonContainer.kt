/*
 * Holds a list of child JSON nodes under a name, deriving its key.
 */
package k.serializing.json

open class JsonContainer(name: String, val items: List<JsonNode>) : JsonNode(name) {
    /**
     * Key falls back to the first item's value only when unnamed and that item is a JsonProperty.
     */
    override val key: String get() =name.ifEmpty { (items.firstOrNull() as? JsonProperty)?.value ?: "" }
}
