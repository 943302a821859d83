/*
 * OflObject is an open base class; OFL is the one kind shown, built from raw text.
 */
package k.ofl

open class OflObject

// Keeps the text it was made from.
class OFL(val text: String) : OflObject()
