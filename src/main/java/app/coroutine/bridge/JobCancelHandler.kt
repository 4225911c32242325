/*
 * Cancels the held job each time it is invoked, whatever cause is passed, including null.
 */
package app.coroutine.bridge

import java.util.concurrent.Executor

import kotlinx.coroutines.Job

class JobCancelHandler(executor: Executor, private val job: Job) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        job.cancel()
    }
}
