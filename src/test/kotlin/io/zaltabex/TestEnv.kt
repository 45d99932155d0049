package io.zaltabex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.setMain
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import java.nio.file.Files

/** One temp data folder and one Koin container, as main() builds it, for every test of this JVM. */
object TestEnv {
    @OptIn(ExperimentalCoroutinesApi::class)
    fun start() = synchronized(this) {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        if (GlobalContext.getOrNull() == null) {
            System.setProperty("zaltabex.home", Files.createTempDirectory("zaltabex").toString())
            startKoin { modules(appModules.flatMap { it.modules } + coreModule) }
        }
    }
}
