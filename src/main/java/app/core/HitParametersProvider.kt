/*
 * Contract for any source that builds a typed analytics HitParameters object.
 */
package app.core

import de.meldalio.entertaintv.services.model.analytics.HitParameters

interface HitParametersProvider<T : HitParameters> {
    fun getHitParameters(): T
}
