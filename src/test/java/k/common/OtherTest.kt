/*
 * Checks the shared list, map, string and id helpers only by the results they return for small
 * inputs.
 */
package k.common

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class OtherTest {

	@Test
	fun listHelpers() {
		val none: List<String>? = null
		val names: List<String>? = listOf("Abc")
		// default replaces a null or empty list and leaves a non-empty one unchanged.
		assertEquals(listOf("a"), none default listOf("a"))
		assertEquals(listOf("b"), emptyList<String>() default "b")
		assertEquals(listOf("x"), listOf("x") default "b")

		// ensure matches case-insensitively, so aBC adds nothing to a list holding Abc, while a
		// new value like d is appended.
		assertEquals(listOf("Abc"), names ensure "aBC")
		assertEquals(listOf("Abc", "d"), names ensure "d")
		assertEquals(listOf("e"), none ensure "e")
		// The file case expects a.b.txt and ab.txt to count as one entry, while a.txt and b.txt
		// stay two.
		assertEquals(1, (listOf(File("a.b.txt")) ensure File("ab.txt")).size)
		assertEquals(2, (listOf(File("a.txt")) ensure File("b.txt")).size)

		assertEquals(listOf(1), listOf(1) plus null)
		assertEquals(listOf(1, 2), listOf(1) plus 2)

		assertFalse(none contains "a")
		assertTrue(names contains "ABC")
		assertTrue(listOf(1, 2) contains { it: Int -> it > 1 })

		// diff keeps the left entries whose value differs from the right map or is absent there: a
		// (1 vs 3) and c (missing) stay, and b (2 on both sides) drops.
		assertEquals(mapOf("a" to 1, "c" to 3), mapOf("a" to 1, "b" to 2, "c" to 3) diff mapOf("a" to 3, "b" to 2))
	}

	@Test
	fun str() {
		// Doubles show one decimal, lists become JSON arrays of strings, and null becomes empty
		// text.
		assertEquals("3.1", 3.14159.str)
		assertEquals("[\"1\",\"a\"]", listOf(1, "a").str)
		assertEquals("", null.str)
		assertEquals("y", true.choose("y", "n"))
		assertEquals("n", false.choose("y", "n"))
	}

	@Test
	fun ids() {
		// ID is 32 lowercase hex characters.
		assertTrue(ID.matches(Regex("[0-9a-f]{32}")))
		assertEquals("00000000-0000-0000-0000-000000000000", zeroID.str)
	}
}
