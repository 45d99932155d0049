@file:OptIn(InternalResourceApi::class)

package io.zaltabex.domain.model.project.string

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource as ComposeStringResource

/**
 * A language a project's string resources can be written in. Saved by its [languageCode]
 * (a BCP 47 tag such as `es` or `pt-BR`), which is also the code the translation service
 * reads and answers with.
 */
@Serializable
enum class ResourceLocale(
    val languageCode: String,
    val flagEmoji: String?,
    val displayNameResource: ComposeStringResource,
) {
    @SerialName("en") EN("en", "🇺🇸", localeName("locale_name_en", 10, 34)),
    @SerialName("es") ES("es", "🇪🇸", localeName("locale_name_es", 45, 34)),
    @SerialName("fr") FR("fr", "🇫🇷", localeName("locale_name_fr", 80, 30)),
    @SerialName("de") DE("de", "🇩🇪", localeName("locale_name_de", 111, 30)),
    @SerialName("it") IT("it", "🇮🇹", localeName("locale_name_it", 142, 34)),
    @SerialName("pt") PT("pt", "🇵🇹", localeName("locale_name_pt", 177, 38)),
    @SerialName("pt-BR") PT_BR("pt-BR", "🇧🇷", localeName("locale_name_pt_br", 216, 53)),
    @SerialName("nl") NL("nl", "🇳🇱", localeName("locale_name_nl", 270, 30)),
    @SerialName("sv") SV("sv", "🇸🇪", localeName("locale_name_sv", 301, 34)),
    @SerialName("pl") PL("pl", "🇵🇱", localeName("locale_name_pl", 336, 30)),
    @SerialName("ru") RU("ru", "🇷🇺", localeName("locale_name_ru", 367, 34)),
    @SerialName("uk") UK("uk", "🇺🇦", localeName("locale_name_uk", 402, 34)),
    @SerialName("tr") TR("tr", "🇹🇷", localeName("locale_name_tr", 437, 34)),
    @SerialName("ar") AR("ar", "🇸🇦", localeName("locale_name_ar", 472, 30)),
    @SerialName("hi") HI("hi", "🇮🇳", localeName("locale_name_hi", 503, 30)),
    @SerialName("ja") JA("ja", "🇯🇵", localeName("locale_name_ja", 534, 34)),
    @SerialName("ko") KO("ko", "🇰🇷", localeName("locale_name_ko", 569, 30)),
    @SerialName("zh-CN") ZH_CN("zh-CN", "🇨🇳", localeName("locale_name_zh_cn", 600, 53)),
    @SerialName("zh-TW") ZH_TW("zh-TW", "🇹🇼", localeName("locale_name_zh_tw", 654, 53)),
    @SerialName("id") ID("id", "🇮🇩", localeName("locale_name_id", 708, 38)),
    @SerialName("vi") VI("vi", "🇻🇳", localeName("locale_name_vi", 747, 38)),
    @SerialName("th") TH("th", "🇹🇭", localeName("locale_name_th", 786, 30)),
    ;

    companion object {
        /**
         * The locale whose code is [code], ignoring case and taking `_` for `-` (`pt_br` is
         * `pt-BR`); null for a code no locale has.
         */
        fun fromString(code: String): ResourceLocale? {
            val tag = code.trim().replace('_', '-')
            return entries.firstOrNull { it.languageCode.equals(tag, ignoreCase = true) }
        }
    }
}

/**
 * The locale names live in their own compose resource file, `values/locale_names.cvr`; the
 * offset and size are those of the name's line in that file.
 */
private fun localeName(key: String, offset: Long, size: Long): ComposeStringResource =
    ComposeStringResource(
        "string:$key",
        key,
        setOf(ResourceItem(setOf(), "composeResources/io.zaltabex/values/locale_names.cvr", offset, size)),
    )
