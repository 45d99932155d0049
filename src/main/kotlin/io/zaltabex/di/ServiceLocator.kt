package io.zaltabex.di

import org.koin.core.context.GlobalContext

/** Looks a dependency up in the running Koin container, for code that is not a KoinComponent. */
object ServiceLocator {
    inline fun <reified T : Any> get(): T = GlobalContext.get().get()
}
