/*
 * Groups the session use cases (loading, saving and clearing the user, plus three sign-in
 * providers) into one value.
 */
package io.zaltabex.domain.app.usecases

data class AppUseCases(
    val loadSavedUser: LoadSavedUserUseCase,
    val saveUser: SaveUserUseCase,
    val logOut: LogOutUseCase,
    val signInWithGoogle: SignInWithGoogleUseCase,
    val signInWithApple: SignInWithAppleUseCase,
    val signInWithSupabase: SignInWithSupabaseUseCase,
)
