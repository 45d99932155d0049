/*
 * Registers Koin singletons in three modules: the remote data source, a repository built from it,
 * and the use cases. Each get() resolves the preceding layer's instance.
 */
package io.zaltabex.di

import io.zaltabex.data.repository.ApiCallRepositoryImpl
import io.zaltabex.data.source.remote.ApiRemoteDataSource
import io.zaltabex.domain.apicall.interfaces.ApiCallRepository
import io.zaltabex.domain.apicall.usecases.ExecuteApiCallUseCase
import io.zaltabex.domain.apicall.usecases.SyncApiDataTypeUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

object ApiEditorModule : AppModule {
    private val dataSource = module {
        single { ApiRemoteDataSource() }
    }

    private val repository = module {
        // Bound to the ApiCallRepository interface, so the use case's get() resolves by that type.
        single<ApiCallRepository> { ApiCallRepositoryImpl(get()) }
    }

    private val useCases = module {
        single { ExecuteApiCallUseCase(get()) }
        single { SyncApiDataTypeUseCase() }
    }

    override val modules: List<Module> = listOf(dataSource, repository, useCases)
}
