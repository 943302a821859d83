/*
 * A leaf node whose value is the primitive's text content.
 */
package k.serializing.json

class JsonProperty(name: String, val value: String) : JsonNode(name)
