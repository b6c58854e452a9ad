package com.welvotra.sdks.smartvoicekitui.screens.conversation

/**
 * Created through UserInputViewModelProvider; sends text for respeaking.
 */
@Suppress("KDocMissingDocumentation")
class UserInputViewModel {
}
