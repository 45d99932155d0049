package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import de.jensklingenberg.ktorfit.Ktorfit
import io.zaltabex.data.firestore.repository.FirestoreRepositoryImpl
import io.zaltabex.data.firestore.source.local.FirestoreLocalDataSource
import io.zaltabex.data.firestore.source.remote.createFirestoreRemoteDataSource
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.firestore.usecases.ConfigureFirestoreUseCase
import io.zaltabex.domain.firestore.usecases.FirestoreCollectionOperationUseCase
import io.zaltabex.domain.firestore.usecases.FirestoreEditorUseCases
import io.zaltabex.domain.firestore.usecases.SyncFirestoreSchemaUseCase
import io.zaltabex.domain.firestore.usecases.SyncFromFirestoreUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.platform.getOrCreateDataStore
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Firestore editor's use cases, with the HttpClient and Ktorfit of the network module. The
 * repository keeps the Firestore project it was configured for, so each editor gets its own.
 */
object FirestoreEditorModule : AppModule {
    override val modules: List<Module> = listOf(
        module {
            // The signed-in user is passed as a parameter when the use cases are requested
            factory { (kmAuthUser: KMAuthUser?) ->
                val repository = FirestoreRepositoryImpl(
                    httpClient = get(),
                    localDataSource = FirestoreLocalDataSource(getOrCreateDataStore()),
                    remoteDataSource = get<Ktorfit>().createFirestoreRemoteDataSource(),
                )
                // A signed-out user saves the project under its owner, as the repository does for any user.
                FirestoreEditorUseCases(
                    updateProject = UpdateProjectUseCase(ProjectRepositoryImpl(kmAuthUser ?: KMAuthUser(id = ""))),
                    configureFirestore = ConfigureFirestoreUseCase(repository),
                    syncFromFirestore = SyncFromFirestoreUseCase(repository),
                    syncSchema = SyncFirestoreSchemaUseCase(repository),
                    collectionOperation = FirestoreCollectionOperationUseCase(repository),
                )
            }
        },
    )
}
