/*
 * Top-level helpers drive one process-wide Koin application kept in GlobalContext. startKoin
 * creates and registers it. The load and unload helpers wrap a single module in a list and hand it
 * to the registered application.
 */
package org.koin.core.context

import org.koin.core.KoinApplication
import org.koin.core.module.Module

fun loadKoinModules(module: Module) {
    GlobalContext.get().modules(listOf(module))
}
fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    val koinApplication = KoinApplication.create()
    GlobalContext.start(koinApplication)
    appDeclaration.invoke(koinApplication)
    // Eager instances are created only after appDeclaration has run, so any modules it added are
    // already in place.
    koinApplication.createEagerInstances()
    return koinApplication
}
fun stopKoin() = GlobalContext.stop()
fun unloadKoinModules(module: Module) = GlobalContext.get().unloadModules(listOf(module))
fun loadKoinModules(modules: List<Module>) {
    GlobalContext.get().modules(modules)
}
fun unloadKoinModules(modules: List<Module>) = GlobalContext.get().unloadModules(modules)
