/*
 * Binds IGitRepository to one shared GitRepositoryImpl in a Koin module, newly built on each call.
 */
package io.zaltabex.di

import io.zaltabex.data.git.repository.GitRepositoryImpl
import io.zaltabex.domain.git.interfaces.IGitRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/** Platform-specific Git dependency injection module */
fun platformGitModule(): Module = module {
    single<IGitRepository> { GitRepositoryImpl() }
}
