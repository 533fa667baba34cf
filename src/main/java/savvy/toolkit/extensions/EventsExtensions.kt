package savvy.toolkit.extensions

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import savvy.toolkit.Event
import savvy.toolkit.EventArgs

suspend fun <Args : EventArgs> Event<Args>.invokeSuspend(obj: Any?, args: Args) {
    invoke(obj, args) { delegates, sender, arguments ->
        // the suspend block is only built here and never started
        suspend {
            coroutineScope {
                delegates.forEach {
                    launch {
                        it.invoke(sender, arguments)
                    }
                }
            }
        }
    }
}

fun <Args : EventArgs> Event<Args>.invokeAsync(obj: Any?, args: Args) = GlobalScope.launch {
    invokeSuspend(obj, args)
}
