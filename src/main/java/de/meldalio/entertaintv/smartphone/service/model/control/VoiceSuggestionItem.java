/*
 * Serializable voice suggestion with text and a type matched ignoring case; a null or other type
 * is neither answer nor question.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;

public class VoiceSuggestionItem implements Serializable {

    private static final long serialVersionUID = 5143410430725054468L;

    private String type, text;

    public String getText() {
        return text;
    }

    public boolean isAnswer() {
        return "answer".equalsIgnoreCase(type);
    }

    public boolean isQuestion() {
        return "question".equalsIgnoreCase(type);
    }

}
