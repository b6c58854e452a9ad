/*
 * Supplies up to five random quick-reply buttons built from example phrases of catalog skills. The
 * companion SingletonHolder gives one shared instance, and the skills manager is created lazily on
 * the first fetch. The first enabled loadQuickReplies call loads the catalog and caches its
 * phrases. Later calls only reshuffle that cache.
 */
package com.welvotra.sdks.smartvoicekitui.providers

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickReplyActionType
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReply
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReplyAction
import com.welvotra.sdks.smartvoicekitcommons.data.model.skills.CatalogSkillInfo
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder
import io.reactivex.Single

class QuickRepliesDemoProvider private constructor(private val context: Context) {

    /**
     * Phrase cache. collectExamplePhrases only appends to it, and each buildQuickReplies call
     * shuffles it in place.
     */
    private val quickRepliesString: ArrayList<String> = ArrayList()

    private val skillsCatalogManager: SkillsCatalogManager by lazy {
        SkillsCatalogManager.getInstance(context)
    }

    private fun collectExamplePhrases(list: List<CatalogSkillInfo>) {
        // Null skills, missing content and null phrases are skipped. Phrases are appended to
        // whatever is already cached.
        list.forEach { item ->
            item?.let {
                it.content?.examplePhrases?.let { examplePhrases ->
                    quickRepliesString.addAll(examplePhrases.filterNotNull())
                }
            }
        }
    }

    /**
     * A catalog error is turned into an empty list, so load errors do not reach the caller and
     * nothing is added to the cache.
     */
    private fun fetchExamplePhrases(acceptLanguage: String): Single<Unit> =
        skillsCatalogManager.loadCatalogSkills()
            .onErrorResumeNext { Single.just(emptyList()) }
            .map { list ->
                collectExamplePhrases(list)
            }

    /**
     * Each reply shows the phrase unchanged but publishes it with every "..." removed, so "Play
     * music..." sends "Play music".
     */
    private fun buildQuickReplies() =
        run {
            // Caps the count at five: 3 cached phrases give 3 replies, and 12 give 5.
            val maxIndex = if (quickRepliesString.size < 5) quickRepliesString.size else 5
            quickRepliesString.shuffle()
            // subList is only a view of the cache; the map below copies it into a new list of
            // QuickReply.
            quickRepliesString.subList(0, maxIndex)
        }
            .map { name ->
                QuickReply(
                    "button",
                    name,
                    name,
                    null,
                    QuickReplyAction(
                        QuickReplyActionType.publishText,
                        name.replace("...", "")
                    )
                )
            }

    fun loadQuickReplies(acceptLanguage: String): Single<List<QuickReply>> =
        if (!SdkConfig.AppSettings.isSmartVoiceEnabled() && !SdkConfig.AppSettings.isCatalogEnabled()) {
            // Returns no replies only when both smart voice and the catalog are disabled in the
            // app settings.
            Single.just(emptyList())
        } else {
            // The cache is still empty after a failed or phrase-less load, so those cases fetch
            // again on the next call.
            if (quickRepliesString.isEmpty()) {
                fetchExamplePhrases(acceptLanguage)
                    .map { buildQuickReplies() }
            } else {
                Single.just(buildQuickReplies())
            }
        }

    companion object : SingletonHolder<QuickRepliesDemoProvider, Context>(::QuickRepliesDemoProvider)
}
