/*
 * Exercises Event with an owner, one shared EventArgs and two recording handlers, each running the
 * swappable before hook and then appending its name, sender and args to calls. Tests raise the
 * event directly, through a custom invoker, or via invokeSuspend and invokeAsync, and then compare
 * calls with both, the record of one full raise.
 */
package savvy.toolkit

import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import savvy.toolkit.extensions.invokeAsync
import savvy.toolkit.extensions.invokeSuspend

class EventTest {
    private val owner = Any()
    private val args = EventArgs()
    private val event = Event<EventArgs>(owner)
    private val calls = CopyOnWriteArrayList<Any>()
    private val both = listOf(listOf("first", owner, args), listOf("second", owner, args))
    private var before = {}

    private fun handler(name: String): (Any?, EventArgs) -> Unit = { sender, arguments ->
        before()
        calls.add(listOf(name, sender, arguments))
    }

    private val first = handler("first")
    private val second = handler("second")

    /**
     * JUnit 4 builds a fresh instance per test, so every test starts with first and then second
     * subscribed, in that order.
     */
    init {
        event += first
        event.sub(second)
    }

    private fun refused(raise: () -> Unit) = assertThrows(IllegalArgumentException::class.java) { raise() }

    @Test
    fun ownerRaisesEachHandlerOnceAndTwiceIsRefused() {
        refused { event += first }
        assertEquals(listOf(first, second), event.subscribes)
        event(owner, args)
        assertEquals(both, calls)
    }

    @Test
    fun removedHandlersAreNotCalled() {
        event -= first
        event.unsub(second)
        event(owner, args)
        assertEquals(listOf<Any>(), calls + event.subscribes)
    }

    @Test
    fun handlerMayUnsubscribeWhileRaised() {
        // First removes second mid-raise, yet second still runs both times, so each raise works on
        // the handler list taken before handlers start; re-adding second is not refused because
        // the removal took effect.
        before = { event -= second }
        event(owner, args)
        event += second
        event(owner, args) { delegates, sender, arguments -> delegates.forEach { it(sender, arguments) } }
        assertEquals(both + both, calls)
    }

    @Test
    fun otherObjectIsRefusedAndNoHandlerRuns() {
        refused { event(Any(), args) }
        refused { event(Any(), args) { _, _, _ -> calls.add("invoker") } }
        refused { runBlocking { event.invokeSuspend(Any(), args) } }
        assertEquals(listOf<Any>(), calls)
    }

    @Test
    fun invokerGetsHandlersSenderAndArgs() {
        event(owner, args) { delegates, sender, arguments ->
            assertEquals(listOf(first, second), delegates)
            delegates[1](sender, arguments)
        }
        assertEquals(both.drop(1), calls)
    }

    @Test
    fun invokeSuspendReturnsOnceEveryHandlerRan() {
        runBlocking { event.invokeSuspend(owner, args) }
        assertEquals(both, calls)
    }

    @Test
    fun invokeAsyncJobRunsHandlersAtTheSameTime() {
        val started = CountDownLatch(2)
        // With a count of two, each handler's await passes only once both have counted down, so
        // handlers run one after another would wait five seconds and fail.
        before = { started.countDown(); assertTrue(started.await(5, TimeUnit.SECONDS)) }
        runBlocking { event.invokeAsync(owner, args).join() }
        // Sets are compared because concurrent handlers may record in either order.
        assertEquals(both.toSet(), calls.toSet())
    }
}
