/*
 * Lists the speech-to-text message types; niceName holds the snake_case string that message
 * classes use as their default type.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

enum class SpeechToTextMessageType(val niceName: String) {
    CONNECT("connect"),
    AUDIO_BEGIN("audio_begin"),
    CONNECTED("connected"),
    BEGIN_OF_SPEECH("begin_of_speech"),
    END_OF_SPEECH("end_of_speech"),
    AUDIO_END("audio_end"),
    INVOKE_RESULT("invoke_result"),
    PARTIAL_ASR("partial_asr"),
    ERROR("error")
}
