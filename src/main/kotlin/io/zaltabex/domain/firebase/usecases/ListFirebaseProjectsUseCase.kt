package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.FirebaseProject

/**
 * Use case for listing Firebase projects.
 *
 * @property repository The Firebase repository that provides project data.
 */
class ListFirebaseProjectsUseCase(private val repository: FirebaseRepository) :
  UseCaseInOut<Unit, List<FirebaseProject>>() {
  /**
   * A fresh lambda is built on each access to block. The Unit input is ignored and the repository
   * list is returned unfiltered.
   */
  override val block: suspend (Unit) -> List<FirebaseProject>
    get() = {
      repository.listFirebaseProjects()
    }
}
