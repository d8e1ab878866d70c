@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates an unintercepted coroutine that runs this block with [receiver] and reports to [completion].
 * This function creates a new, fresh instance of suspendable computation every time it is invoked.
 *
 * Coroutine created by this builder cannot be restarted after completion
 * and throws [IllegalStateException] if resumed after it has completed.
 */
internal fun <R, T> (suspend R.() -> T).createCoroutine(
  receiver: R,
  completion: Continuation<T>
): Continuation<Unit> {
  // The probed completion is used from here on, so any debug hook sees this coroutine.
  val probeCompletion = probeCoroutineCreated(completion)
  // Compiled suspend lambdas build their own state machine through create.
  return if (this is BaseContinuationImpl) {
    create(receiver, probeCompletion)
  } else {
    val context = probeCompletion.context
    // An empty context has nothing to intercept, so the restricted form suffices; otherwise the
    // context is kept for interception.
    if (context === EmptyCoroutineContext) {
      object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? =
          when (label) {
            0 -> {
              // The label advances before the block runs, so the next resume delivers the block's
              // result.
              label = 1
              // A failure passed to the first resume is thrown instead of running the block.
              result.getOrThrow()
              (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
            }
            1 -> {
              // A third resume lands in the else branch and throws.
              label = 2
              result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
          }
      }
    } else {
      object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? =
          when (label) {
            0 -> {
              label = 1
              result.getOrThrow()
              (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
            }
            1 -> {
              label = 2
              result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
          }
      }
    }
  }
}

/**
 * Returns the intercepted form of this continuation when it is a [ContinuationImpl], else this continuation.
 */
internal fun <T> Continuation<T>.unintercepted(): Continuation<T> =
  (this as? ContinuationImpl)?.intercepted() ?: this
