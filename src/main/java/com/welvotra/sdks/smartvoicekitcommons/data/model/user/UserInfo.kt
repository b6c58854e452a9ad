/*
 * Holds a user's flags, name, id, email and locale, built directly, from a UserInfoDTO, or by
 * copying another UserInfo.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.user

import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserInfoDTO

class UserInfo(var flags: List<String>? = null, var name: String? = null, var id: String? = null, var email: String? = null, var locale: String? = null) {
    /**
     * Locale is always null on this path.
     */
    constructor(userInfoDTO: UserInfoDTO) : this(userInfoDTO.flags, userInfoDTO.name, userInfoDTO.id, userInfoDTO.email, null)
    /**
     * A null source gives an instance with every field null.
     */
    constructor(userInfo: UserInfo?) : this(userInfo?.flags, userInfo?.name, userInfo?.id, userInfo?.email, userInfo?.locale)
}
