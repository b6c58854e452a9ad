/*
 * Maps each token scope to a flag saying whether it is selected, and can be serialized.
 */
package de.meldalio.entertaintv.services.model.auth

import java.io.Serializable

class TokenScopesToPrefetch() : HashMap<String, Boolean>(), Serializable{

    companion object {
        private const val serialVersionUID = -4783484270955147370L
    }

    /**
     * Returns the keys whose flag is true: {a=true, b=false} gives [a], in HashMap iteration
     * order.
     */
    fun getSelectedScopes(): MutableList<String?> {
        val selectedScopes = this.filterValues { it }.mapKeys { it.key }
        return selectedScopes.mapValues { it.key }.toList().map { it.first }.toMutableList()
    }
}
