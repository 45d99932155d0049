package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.GcpProject

/**
 * Use case for listing GCP projects.
 *
 * Only returns projects in the ACTIVE state.
 *
 * @property repository The Firebase repository that provides project data.
 */
class ListGcpProjectsUseCase(private val repository: FirebaseRepository) :
  UseCaseInOut<Unit, List<GcpProject>>() {
  /**
   * Only an exact, case-sensitive match on "ACTIVE" is kept; every other state is dropped, so the
   * result may be empty.
   */
  override val block: suspend (Unit) -> List<GcpProject>
    get() = {
      repository.listGcpProjects().filter { it.state == "ACTIVE" }
    }
}
