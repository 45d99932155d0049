package io.zaltabex

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.setMain
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import java.nio.file.Files

/** One temp data folder and one Koin container, as main() builds it, for every test of this JVM. */
@OptIn(ExperimentalCoroutinesApi::class)
object TestEnv {
    // Main is set once: setting it again while an earlier test's view model reads it from another
    // thread fails. Tests that set their own Main do it through [setMain] and call [restoreMain] after.
    private val main = UnconfinedTestDispatcher()

    fun restoreMain() = setMain(main)

    /** Sets Main, trying again while an earlier test's coroutine reads it from another thread (setMain then throws). */
    fun setMain(dispatcher: CoroutineDispatcher) {
        repeat(50) { runCatching { return Dispatchers.setMain(dispatcher) }; Thread.sleep(20) }
        Dispatchers.setMain(dispatcher)
    }

    fun start() = synchronized(this) {
        if (GlobalContext.getOrNull() == null) {
            Dispatchers.setMain(main)
            System.setProperty("zaltabex.home", Files.createTempDirectory("zaltabex").toString())
            startKoin { modules(appModules.flatMap { it.modules } + coreModule) }
        }
    }
}
