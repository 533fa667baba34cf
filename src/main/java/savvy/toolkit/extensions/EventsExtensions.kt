/*
 * Adds ways to raise an Event with coroutines. invokeSuspend runs each subscriber in its own child
 * coroutine and waits for all of them. invokeAsync starts that work in GlobalScope without
 * waiting.
 */
package savvy.toolkit.extensions

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import savvy.toolkit.Event
import savvy.toolkit.EventArgs

suspend fun <Args : EventArgs> Event<Args>.invokeSuspend(obj: Any?, args: Args) {
    lateinit var raise: suspend () -> Unit
    // While the lock is held, the dispatch routine only saves the copied list into raise, so the
    // subscribers run after the lock is released.
    invoke(obj, args) { delegates, sender, arguments ->
        raise = suspend {
            // coroutineScope returns only after every launched subscriber finishes; one failure
            // cancels the rest and is rethrown.
            coroutineScope {
                delegates.forEach {
                    launch {
                        it.invoke(sender, arguments)
                    }
                }
            }
        }
    }
    raise()
}

fun <Args : EventArgs> Event<Args>.invokeAsync(obj: Any?, args: Args) = GlobalScope.launch {
    invokeSuspend(obj, args)
}
