/*
 * Parses JSON text once into a JsonNode tree and answers the DeSerializer lookups against it. The
 * constructor builds root, so malformed input throws right away. Each lookup then searches only
 * the direct items of one container, by name.
 */
package k.serializing.json

import k.serializing.DeSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class JsonDeSerializer(source: String) : DeSerializer<JsonNode>(source) {

    /**
     * Built with an empty name; a JSON null ends up as a property whose value is the text null,
     * since JsonNull is a primitive.
     */
    val root = toNode("", Json.parseToJsonElement(source))

    /**
     * Only containers have items. With duplicate names the first one wins, and a property node or
     * an absent name yields null.
     */
    override fun getObj(obj: JsonNode, name: String) = (obj as? JsonContainer)?.items?.firstOrNull { it.name == name }

    /**
     * Null both when the path is absent and when it names a container rather than a property.
     */
    override fun getValue(obj: JsonNode, path: String) = (getObj(obj, path) as? JsonProperty)?.value

    /**
     * Throws ClassCastException when item is a container rather than a property.
     */
    override fun getValue(item: Any) = (item as JsonProperty).value

    // An empty path means obj itself is the container.
    override fun getMap(obj: JsonNode, path: String) =
        ((if (path == "") obj else getObj(obj, path)) as? JsonContainer)?.items?.associateBy { it.key }

    /**
     * Array items that are objects or arrays stay unnamed, so each takes its key from its leading
     * property; plain array items are named by their index.
     */
    private fun toNode(name: String, element: JsonElement): JsonNode = when (element) {
        is JsonObject -> JsonContainer(name, element.map { (key, value) -> toNode(key, value) })
        is JsonArray -> JsonContainer(name, element.mapIndexed { index, item -> toNode(if (item is JsonPrimitive) "$index" else "", item) })
        is JsonPrimitive -> JsonProperty(name, element.content)
    }
}
