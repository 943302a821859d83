/*
 * Exercises JsonDeSerializer end to end through deSerialize, reading JSON text into small data
 * classes. The first test covers renaming, numbers, nested objects, lists, maps, enums, dates,
 * durations and OFL scripts. The second checks that error messages name what failed. The third
 * pins down how a container's key is chosen.
 */
package k.serializing.json

import k.common.zeroID
import k.ofl.OFL
import k.ofl.OflObject
import k.serializing.Name
import k.serializing.Optional
import java.time.Duration
import java.util.Date
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

enum class Color { RED, GREEN }
data class Server(val name: String, val port: Int)
data class Inner(val port: Int)
data class Outer(val inner: Inner)
/**
 * The non-empty Optional default on a list field is what makes reading {} fail with a CheckError
 * below.
 */
data class Tagged(@Optional("x") val tags: List<String>)
data class Painted(val color: Color)
data class Config(
    @Name("title") val label: String,
    val count: Int,
    val small: Byte,
    val enabled: Boolean,
    val inner: Inner,
    val servers: List<Server>,
    val tags: List<String>,
    val labels: Map<String, String>,
    val byName: Map<String, Server>,
    val color: Color,
    val id: UUID,
    val created: Date,
    val timeout: Duration,
    val script: OflObject,
    @Optional val extra: List<String>,
)

class JsonDeSerializerTest {

    /**
     * Starts at root with an empty path, so the whole document is read as the object.
     */
    private inline fun <reified T> read(text: String) = JsonDeSerializer(text).run { deSerialize<T>(root, "") }

    @Test
    fun deSerializesIntoClasses() {
        val config = read<Config>(
            """{"title":"main","count":3,"small":-7,"enabled":true,"inner":{"port":8},
               "servers":[{"name":"a","port":1},{"name":"b","port":2}],"tags":["x","y"],
               "labels":{"k":"v"},"byName":{"alpha":{"port":10}},"color":"green","id":"0",
               "created":1000,"timeout":"PT1M30S","script":"a = 1"}"""
        )
        assertEquals("main", config.label)
        assertEquals(3, config.count)
        // -7 is expected to arrive as the Byte -7.
        assertEquals((-7).toByte(), config.small)
        assertTrue(config.enabled)
        assertEquals(Inner(8), config.inner)
        assertEquals(listOf(Server("a", 1), Server("b", 2)), config.servers)
        assertEquals(listOf("x", "y"), config.tags)
        assertEquals(mapOf("k" to "v"), config.labels)
        // The map key alpha fills Server.name, because the nested object carries only port.
        assertEquals(mapOf("alpha" to Server("alpha", 10)), config.byName)
        // Lowercase green still resolves to GREEN.
        assertEquals(Color.GREEN, config.color)
        assertEquals(zeroID, config.id)
        // A plain number becomes a Date of that many milliseconds.
        assertEquals(Date(1000), config.created)
        // PT1M30S is an ISO-8601 duration: 60 + 30 = 90 seconds.
        assertEquals(Duration.ofSeconds(90), config.timeout)
        assertEquals("a = 1", (config.script as OFL).text)
        // extra is absent and has a plain Optional, so it reads as an empty list.
        assertEquals(emptyList(), config.extra)
    }

    @Test
    fun errorsNameWhatFailed() {
        val missing = assertFailsWith<Exception> { read<Outer>("""{"inner":{}}""") }
        // A missing nested field is reported with its dotted path from the root.
        assertTrue(missing.message!!.contains("NotFoundError: \"inner.port\" not found"), missing.message)
        val default = assertFailsWith<Exception> { read<Tagged>("{}") }
        assertTrue(default.message!!.contains("CheckError: Default value for"), default.message)
        val color = assertFailsWith<Exception> { read<Painted>("""{"color":"blue"}""") }
        assertTrue(color.message!!.contains("blue is not part of"), color.message)
    }

    @Test
    fun containerKey() {
        // A named container keys by its name. An unnamed one keys by the value of its first
        // property, or by empty text when its first item is a container.
        assertEquals("n", JsonContainer("n", listOf(JsonProperty("a", "v"))).key)
        assertEquals("v", JsonContainer("", listOf(JsonProperty("a", "v"))).key)
        assertEquals("", JsonContainer("", listOf(JsonContainer("x", emptyList()))).key)
    }
}
