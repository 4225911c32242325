package app.coroutine.bridge

import java.util.concurrent.Executor

import kotlin.coroutines.ContinuationInterceptor

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

class BlockingResumeRunnable(private val continuation: CancellableContinuation<Any?>, executor: Executor, private val job: Job) : Runnable {

    override fun run() {
        // Hands this thread's dispatcher to the waiting continuation and keeps the thread busy until the job ends.
        runBlocking {
            // runBlocking installs its own event loop as interceptor, so the !! always holds.
            continuation.resumeWith(Result.success(this.coroutineContext[ContinuationInterceptor]!!))
            // Joining keeps that loop running so resumed work executes here.
            job.join()
        }
    }
}
