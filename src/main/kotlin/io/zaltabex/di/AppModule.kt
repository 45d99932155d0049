package io.zaltabex.di

import org.koin.core.module.Module

/** A feature's Koin definitions; main() loads the modules of every feature. */
interface AppModule {
    val modules: List<Module>
}
