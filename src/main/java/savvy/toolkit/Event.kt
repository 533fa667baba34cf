/*
 * Keeps the callbacks subscribed to one owner object and runs them when that owner raises the
 * event. sub, unsub, += and -= change the list while holding a lock on it. Both invoke forms first
 * check that the caller equals the owner. They then work on a copy of the list while holding the
 * same lock.
 */
package savvy.toolkit

class Event<Args : EventArgs>(private val obj: Any?) {
    private val subs = mutableListOf<(Any?, Args) -> Unit>()

    val subscribes: List<(Any?, Args) -> Unit>
        get() = subs

    fun sub(delegate: (Any?, Args) -> Unit) {
        synchronized(subs) {
            // Duplicates are found by equality, so adding the same lambda instance twice throws.
            if (delegate in subs)
                throw IllegalArgumentException("delegate already added: $delegate")
            subs += delegate
        }
    }

    fun unsub(delegate: (Any?, Args) -> Unit) {
        synchronized(subs) {
            subs -= delegate
        }
    }

    operator fun invoke(obj: Any?, args: Args) {
        if (this.obj != obj) throw IllegalArgumentException("event can only be called from the object in which it was created")
        synchronized(subs) {
            // Looping over a copy lets a callback unsubscribe during dispatch without a
            // concurrent-modification failure.
            subs.toList().forEach { it.invoke(obj, args) }
        }
    }

    /**
     * The caller supplies its own dispatch routine, which gets the copied list, the sender and the
     * args.
     */
    operator fun invoke(obj: Any?, args: Args, invoke: (List<(Any?, Args) -> Unit>, Any?, Args) -> Unit) {
        if (this.obj != obj) throw IllegalArgumentException("event can only be called from the object in which it was created")
        synchronized(subs) {
            invoke(subs.toList(), obj, args)
        }
    }

    operator fun plusAssign(delegate: (Any?, Args) -> Unit) = sub(delegate)
    operator fun minusAssign(delegate: (Any?, Args) -> Unit) = unsub(delegate)
}
