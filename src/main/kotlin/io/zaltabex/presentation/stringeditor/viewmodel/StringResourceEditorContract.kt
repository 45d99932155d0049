/*
 * Defines the MVI contract for a string resource editor screen: a state, the user events and an
 * effect type. The state holds loading and error fields from BaseState, plus a set of selected
 * resource ids and a translating flag.
 */
package io.zaltabex.presentation.stringeditor.viewmodel

import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

/**
 * 文字列リソースエディタ画面のMVIコントラクト
 */
interface StringResourceEditorContract {

    /**
     * 画面の状態
     * @property isLoading ローディング状態
     * @property exception エラー状態
     * @property selectedResourceIds 選択されたリソースIDs
     * @property isTranslating 翻訳中状態
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val selectedResourceIds: Set<String> = emptySet(),
        val isTranslating: Boolean = false
    ) : BaseState

    /**
     * ユーザーの操作イベント
     */
    sealed interface Event: UIEvent {
        data class OnAddStringResource(val key: String, val description: String, val defaultValue: String): Event
        /**
         * Edit events carry the existing resource together with the new value.
         */
        data class OnUpdateStringResourceKey(val resource: StringResource, val newKey: String): Event
        data class OnUpdateStringResourceDescription(val resource: StringResource, val newDescription: String): Event
        data class OnUpdateStringResourceValue(val resource: StringResource, val locale: ResourceLocale, val value: String): Event
        /**
         * Takes a list, so one event can delete several resources at once.
         */
        data class OnDeleteStringResources(val resources: List<StringResource>): Event
        data class OnUpdateSupportedLocales(val newLocales: List<ResourceLocale>): Event
        data class OnUpdateDefaultLocale(val locale: ResourceLocale): Event
        /**
         * Carries one id with a flag, unlike the two bulk selection objects below.
         */
        data class OnUpdateResourceSelection(val resourceId: String, val isSelected: Boolean): Event
        data object OnSelectAllResources: Event
        data object OnClearResourceSelection: Event
        /**
         * Neither translation event carries a payload.
         */
        data object OnTranslateNeedsUpdateStrings: Event
        data object OnTranslateStrings: Event
    }

    /**
     * Declares no members, so no effect variants exist here.
     */
    interface Effect: UIEffect
}
