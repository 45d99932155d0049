package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.RefreshTokenResponse

/**
 * Use case for refreshing the access token using the refresh token.
 *
 * @property repository The Firebase repository that provides token refresh functionality.
 */
class RefreshTokenUseCase(private val repository: FirebaseRepository) :
  UseCaseInOut<String, RefreshTokenResponse>() {
  /**
   * The refresh token is passed straight to the repository without checks here, so an empty string
   * is forwarded as given.
   */
  override val block: suspend (String) -> RefreshTokenResponse
    get() = {
      refreshToken -> repository.refreshAccessToken(refreshToken)
    }
}
