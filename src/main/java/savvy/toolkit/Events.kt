/*
 * Names the handler shape that has an Event as receiver and takes the sender and args.
 */
package savvy.toolkit

typealias Delegate<Args> = Event<Args>.(Any?, Args) -> Unit
