/*
 * Finds or creates the Firebase web app for a project, then stores it with its config in the
 * project's firebaseAppInfoHolder, the only state this code writes. A first list call decides
 * between reuse and creation. Creation is followed by a fixed pause and a second list, because the
 * create call's return value is not used and the app is found again by display name. Config is
 * fetched only after an app has been picked, so the stored wrapper pairs the app with its config.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.RegisterFirebaseAppsRequest
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.domain.firebase.model.WebAppWrapper
import kotlinx.coroutines.CancellationException

/**
 * Webアプリ をFirebase に登録する。
 *
 * 1. [FirebaseRepository.listWebApps] で既存アプリをチェック
 * 2. 一致するアプリがあれば再利用、なければ [FirebaseRepository.createWebApp] で新規登録
 * 3. [FirebaseRepository.getWebAppConfig] で Firebase config を取得
 * 4. project.firebaseAppInfoHolder の [FirebaseAppInfo.webApp] に保存
 *
 * すでに登録済みの場合は再利用（config を再取得して保存）。
 */
class RegisterWebAppUseCase(
    private val repository: FirebaseRepository,
) {
    suspend operator fun invoke(request: RegisterFirebaseAppsRequest) {
        val project = request.project
        val parent = request.firebaseProjectId
        // Any failure while listing, creating or fetching config, but a cancellation, is only
        // logged, and webApp stays as it was.
        try {
            val existingApps = repository.listWebApps(parent)
            val firebaseInfo = project.firebaseAppInfoHolder.firebaseAppInfo
            val webAppWrapper = firebaseInfo.webApp

            val webDisplayName = FirebaseAppInfo.defaultWebAppDisplayName(project.name)

            // 既存Webアプリを検索（保存済みappId一致 または表示名一致、未保存時は webDisplayName 一致）
            val existing = existingApps.apps?.find { app ->
                if (webAppWrapper != null) {
                    // A saved wrapper matches on either its appId or its saved display name; find
                    // returns the first app in list order that meets either test.
                    app.appId == webAppWrapper.metadata.appId || app.displayName == webAppWrapper.metadata.displayName
                } else {
                    app.displayName == webDisplayName
                }
            }

            // A null apps list gives a null result here, so it is handled like no match and leads
            // to creation.
            if (existing != null) {
                val config = repository.getWebAppConfig(parent, existing.appId)
                // Copies the firebaseInfo read before the network calls, so only webApp changes.
                project.firebaseAppInfoHolder.firebaseAppInfo = firebaseInfo.copy(
                    webApp = WebAppWrapper(existing, config)
                )
            } else {
                withRateLimitRetry {
                    repository.createWebApp(parent, webDisplayName)
                }

                // Firebase の伝播待機
                kotlinx.coroutines.delay(4000)

                // 作成後に再度一覧取得して表示名でアプリを取得
                val afterCreate = repository.listWebApps(parent)
                // If several apps share webDisplayName, the first listed is taken; if none is
                // listed yet, nothing is stored and nothing is logged.
                val created = afterCreate.apps?.find { it.displayName == webDisplayName }
                if (created != null) {
                    val config = repository.getWebAppConfig(parent, created.appId)
                    // Reads the holder again instead of reusing firebaseInfo, so the copy starts
                    // from its value after the delay.
                    project.firebaseAppInfoHolder.firebaseAppInfo = project.firebaseAppInfoHolder.firebaseAppInfo.copy(
                        webApp = WebAppWrapper(created, config)
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine still stops it, since the general
            // Exception catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            // ログのみ記録して継続する
            DBLogger.w("[Firebase] Web registration failed: ${e.message}")
        }
    }
}
