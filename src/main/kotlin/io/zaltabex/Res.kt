/*
 * Maps the app's compose resources to handles that the resource library can load. String handles
 * point to byte ranges inside one shared strings file, and drawable handles point to whole PNG
 * files under the same root. Res is only a namespace: its nested objects act as receivers, so
 * callers write Res.string.cancel or Res.drawable.login. Each handle is built on first read by a
 * lazy delegate and reused after that. The opt-in at the top is required because ResourceItem and
 * the byte and URI readers belong to the library's internal resource API.
 */
@file:OptIn(InternalResourceApi::class)

package io.zaltabex

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/** The app's compose resources, read from composeResources/io.zaltabex/. */
object Res {
    /**
     * Reads a raw file below the resource root and suspends while the bytes load. The path is
     * appended directly after RES_DIR, which already ends in a slash, so path must be relative and
     * must not start with one. For example, readBytes("files/a.json") reads
     * composeResources/io.zaltabex/files/a.json.
     */
    suspend fun readBytes(path: String): ByteArray = readResourceBytes("$RES_DIR$path")

    /**
     * Builds the same root-relative path as readBytes, but returns the library's URI for it
     * instead of its contents, for callers that open the location themselves.
     */
    fun getUri(path: String): String = getResourceUri("$RES_DIR$path")

    /**
     * These are empty receiver objects with no data. They exist only so the extension properties
     * below group as Res.drawable.x and Res.string.x.
     */
    object drawable

    object string

    /**
     * The properties below extend only drawable and string, so array, plurals and font have no
     * members here.
     */
    object array

    object plurals

    object font
}

/**
 * This is the root of every path built here. The trailing slash lets the helpers join it to a
 * relative name without adding a separator of their own.
 */
private const val RES_DIR = "composeResources/io.zaltabex/"

/**
 * Every string handle reads its text from this single file, each from its own byte range.
 */
private const val STRINGS_FILE = RES_DIR + "values/strings.commonMain.cvr"

/**
 * Builds a string handle whose id is the key prefixed with "string:". Its single item has an empty
 * qualifier set, so it is the only candidate whatever the locale or theme. The key is only copied
 * into the handle's key and id. Which bytes of STRINGS_FILE are read depends on offset and size
 * alone.
 */
private fun stringRes(key: String, offset: Long, size: Long): StringResource =
    StringResource("string:$key", key, setOf(ResourceItem(setOf(), STRINGS_FILE, offset, size)))

/**
 * Builds a drawable handle for drawable/<name>.png with the extension fixed to .png. Passing -1
 * for both offset and size tells the resource library to read the whole file rather than a slice.
 */
private fun drawableRes(name: String): DrawableResource =
    DrawableResource("drawable:$name", setOf(ResourceItem(setOf(), "${RES_DIR}drawable/$name.png", -1, -1)))

/**
 * The lazy delegate builds the handle on first read and returns the same instance after that. The
 * name passed in must match the PNG's file name exactly, including case.
 */
val Res.drawable.ZaltaBex_Logo_Symbol: DrawableResource by lazy { drawableRes("ZaltaBex_Logo_Symbol") }
val Res.drawable.login: DrawableResource by lazy { drawableRes("login") }

/**
 * Entries run in alphabetical key order, and each begins one byte past the end of the one before.
 * action_add covers bytes 10 to 31 (offset 10, size 22), so add_action_icon starts at 10 + 22 + 1
 * = 33. That entry ends at 75, which puts the next one at 77. Because of this packing, changing
 * one entry's size moves the offset of every entry after it.
 */
val Res.string.action_add: StringResource by lazy { stringRes("action_add", 10, 22) }
val Res.string.add_action_icon: StringResource by lazy { stringRes("add_action_icon", 33, 43) }
val Res.string.add_new_string_resource: StringResource by lazy { stringRes("add_new_string_resource", 77, 63) }
val Res.string.add_parameter: StringResource by lazy { stringRes("add_parameter", 141, 41) }
val Res.string.add_tab: StringResource by lazy { stringRes("add_tab", 183, 27) }
val Res.string.advanced_settings: StringResource by lazy { stringRes("advanced_settings", 211, 49) }
val Res.string.ai_chat_input_placeholder: StringResource by lazy { stringRes("ai_chat_input_placeholder", 261, 65) }
val Res.string.ai_create_project_alternative_manually: StringResource by lazy { stringRes("ai_create_project_alternative_manually", 327, 78) }
val Res.string.ai_create_project_placeholder: StringResource by lazy { stringRes("ai_create_project_placeholder", 406, 85) }
val Res.string.ai_failed_to_generate_response: StringResource by lazy { stringRes("ai_failed_to_generate_response", 492, 102) }
val Res.string.ai_failed_to_generate_response_timeout: StringResource by lazy { stringRes("ai_failed_to_generate_response_timeout", 595, 114) }
val Res.string.ai_login_needed: StringResource by lazy { stringRes("ai_login_needed", 710, 67) }
val Res.string.ai_open_assistant: StringResource by lazy { stringRes("ai_open_assistant", 778, 49) }
val Res.string.ai_preparing_architecture: StringResource by lazy { stringRes("ai_preparing_architecture", 828, 77) }
val Res.string.align_horizontal_start: StringResource by lazy { stringRes("align_horizontal_start", 906, 38) }
val Res.string.alignment_bottom_center: StringResource by lazy { stringRes("alignment_bottom_center", 945, 51) }
val Res.string.alignment_bottom_end: StringResource by lazy { stringRes("alignment_bottom_end", 997, 44) }
val Res.string.alignment_bottom_start: StringResource by lazy { stringRes("alignment_bottom_start", 1042, 46) }
val Res.string.alignment_center: StringResource by lazy { stringRes("alignment_center", 1089, 32) }
val Res.string.alignment_center_end: StringResource by lazy { stringRes("alignment_center_end", 1122, 44) }
val Res.string.alignment_center_start: StringResource by lazy { stringRes("alignment_center_start", 1167, 46) }
val Res.string.alignment_top_center: StringResource by lazy { stringRes("alignment_top_center", 1214, 44) }
val Res.string.alignment_top_end: StringResource by lazy { stringRes("alignment_top_end", 1259, 37) }
val Res.string.alignment_top_start: StringResource by lazy { stringRes("alignment_top_start", 1297, 39) }
val Res.string.apply_change: StringResource by lazy { stringRes("apply_change", 1337, 28) }
val Res.string.arrangement_horizontal_center: StringResource by lazy { stringRes("arrangement_horizontal_center", 1366, 45) }
val Res.string.arrangement_horizontal_end: StringResource by lazy { stringRes("arrangement_horizontal_end", 1412, 38) }
val Res.string.arrangement_horizontal_start: StringResource by lazy { stringRes("arrangement_horizontal_start", 1451, 44) }
val Res.string.bind_dynamic_items: StringResource by lazy { stringRes("bind_dynamic_items", 1496, 50) }
/**
 * The key here has no bearing on which text is loaded. If the offset and size pointed at another
 * entry, this property would return that entry's text under the name cancel.
 */
val Res.string.cancel: StringResource by lazy { stringRes("cancel", 1547, 22) }
val Res.string.check_updates_button_label: StringResource by lazy { stringRes("check_updates_button_label", 1570, 58) }
val Res.string.configure_icon: StringResource by lazy { stringRes("configure_icon", 1629, 42) }
val Res.string.confirm: StringResource by lazy { stringRes("confirm", 1672, 27) }
val Res.string.connect_with_firebase_to_proceed_go_to_settings: StringResource by lazy { stringRes("connect_with_firebase_to_proceed_go_to_settings", 1700, 123) }
val Res.string.copy_code: StringResource by lazy { stringRes("copy_code", 1824, 29) }
val Res.string.copy_screen: StringResource by lazy { stringRes("copy_screen", 1854, 35) }
val Res.string.data_type: StringResource by lazy { stringRes("data_type", 1890, 29) }
val Res.string.default_locale_label: StringResource by lazy { stringRes("default_locale_label", 1920, 40) }
val Res.string.default_value: StringResource by lazy { stringRes("default_value", 1961, 41) }
val Res.string.delete: StringResource by lazy { stringRes("delete", 2003, 22) }
val Res.string.delete_icon: StringResource by lazy { stringRes("delete_icon", 2026, 35) }
val Res.string.delete_string_resources: StringResource by lazy { stringRes("delete_string_resources", 2062, 63) }
val Res.string.delete_tab: StringResource by lazy { stringRes("delete_tab", 2126, 34) }
val Res.string.disclaimer_all_libraries_you_love: StringResource by lazy { stringRes("disclaimer_all_libraries_you_love", 2161, 105) }
val Res.string.download_jdk_needed_message: StringResource by lazy { stringRes("download_jdk_needed_message", 2267, 135) }
val Res.string.downloading_jdk: StringResource by lazy { stringRes("downloading_jdk", 2403, 47) }
val Res.string.edit: StringResource by lazy { stringRes("edit", 2451, 20) }
val Res.string.edit_actions_with_editor: StringResource by lazy { stringRes("edit_actions_with_editor", 2472, 80) }
val Res.string.edit_firebase_project_id: StringResource by lazy { stringRes("edit_firebase_project_id", 2553, 64) }
val Res.string.edit_supported_locales: StringResource by lazy { stringRes("edit_supported_locales", 2618, 62) }
val Res.string.failed_to_download_jdk: StringResource by lazy { stringRes("failed_to_download_jdk", 2681, 62) }
val Res.string.finished_downloading_jdk: StringResource by lazy { stringRes("finished_downloading_jdk", 2744, 64) }
val Res.string.form_factor_compact: StringResource by lazy { stringRes("form_factor_compact", 2809, 47) }
val Res.string.form_factor_expanded: StringResource by lazy { stringRes("form_factor_expanded", 2857, 64) }
val Res.string.form_factor_extra_large: StringResource by lazy { stringRes("form_factor_extra_large", 2922, 59) }
val Res.string.form_factor_medium: StringResource by lazy { stringRes("form_factor_medium", 2982, 46) }
val Res.string.horizontal_arrangement: StringResource by lazy { stringRes("horizontal_arrangement", 3029, 62) }
val Res.string.horizontal_space_around_arrangement: StringResource by lazy { stringRes("horizontal_space_around_arrangement", 3092, 59) }
val Res.string.horizontal_space_between_arrangement: StringResource by lazy { stringRes("horizontal_space_between_arrangement", 3152, 64) }
val Res.string.horizontal_space_evenly_arrangement: StringResource by lazy { stringRes("horizontal_space_evenly_arrangement", 3217, 59) }
val Res.string.horizontal_spaced_by_arrangement: StringResource by lazy { stringRes("horizontal_spaced_by_arrangement", 3277, 52) }
val Res.string.initial_screen_description: StringResource by lazy { stringRes("initial_screen_description", 3330, 74) }
val Res.string.initial_screen_not_logged_in_description: StringResource by lazy { stringRes("initial_screen_not_logged_in_description", 3405, 124) }
val Res.string.is_list: StringResource by lazy { stringRes("is_list", 3530, 27) }
val Res.string.java_home_description: StringResource by lazy { stringRes("java_home_description", 3558, 93) }
val Res.string.modify_screen_name: StringResource by lazy { stringRes("modify_screen_name", 3652, 46) }
val Res.string.more_options: StringResource by lazy { stringRes("more_options", 3699, 36) }
val Res.string.no_updates_available: StringResource by lazy { stringRes("no_updates_available", 3736, 96) }
val Res.string.parameter_is_optional: StringResource by lazy { stringRes("parameter_is_optional", 3833, 41) }
val Res.string.remove_modifier: StringResource by lazy { stringRes("remove_modifier", 3875, 43) }
val Res.string.responsive: StringResource by lazy { stringRes("responsive", 3919, 34) }
val Res.string.search_locales_placeholder: StringResource by lazy { stringRes("search_locales_placeholder", 3954, 54) }
val Res.string.select_icon: StringResource by lazy { stringRes("select_icon", 4009, 35) }
val Res.string.set_as_default_locale: StringResource by lazy { stringRes("set_as_default_locale", 4045, 49) }
val Res.string.settings: StringResource by lazy { stringRes("settings", 4095, 28) }
val Res.string.string_resource_description_placeholder: StringResource by lazy { stringRes("string_resource_description_placeholder", 4124, 63) }
val Res.string.string_resource_key_placeholder: StringResource by lazy { stringRes("string_resource_key_placeholder", 4188, 43) }
val Res.string.tap_to_hide: StringResource by lazy { stringRes("tap_to_hide", 4232, 35) }
val Res.string.tap_to_show: StringResource by lazy { stringRes("tap_to_show", 4268, 35) }
val Res.string.toggle_visibility: StringResource by lazy { stringRes("toggle_visibility", 4304, 49) }
val Res.string.update_translations: StringResource by lazy { stringRes("update_translations", 4354, 55) }
val Res.string.upgrade_button_label: StringResource by lazy { stringRes("upgrade_button_label", 4410, 40) }
val Res.string.vertical_bottom_arrangement: StringResource by lazy { stringRes("vertical_bottom_arrangement", 4451, 43) }
val Res.string.vertical_center_arrangement: StringResource by lazy { stringRes("vertical_center_arrangement", 4495, 43) }
val Res.string.vertical_space_around_arrangement: StringResource by lazy { stringRes("vertical_space_around_arrangement", 4539, 57) }
val Res.string.vertical_space_between_arrangement: StringResource by lazy { stringRes("vertical_space_between_arrangement", 4597, 62) }
val Res.string.vertical_space_evenly_arrangement: StringResource by lazy { stringRes("vertical_space_evenly_arrangement", 4660, 57) }
val Res.string.vertical_spaced_by_arrangement: StringResource by lazy { stringRes("vertical_spaced_by_arrangement", 4718, 50) }
val Res.string.vertical_top_arrangement: StringResource by lazy { stringRes("vertical_top_arrangement", 4769, 36) }
/**
 * This is the last entry, covering bytes 4806 to 4839. Under the table's one-byte spacing, the
 * next range would begin at 4841.
 */
val Res.string.visibility: StringResource by lazy { stringRes("visibility", 4806, 34) }
