/*
 * An auth event yielding HuaweiInit, built with the base class's default arguments.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.huawei.HuaweiInit

internal class BootFlowEvent : AuthEvent<HuaweiInit>()
