/*
 * Base type for event payloads, with one shared empty instance for events that carry no data.
 */
package savvy.toolkit

open class EventArgs {
    companion object {
        val empty = EventArgs()
    }
}
