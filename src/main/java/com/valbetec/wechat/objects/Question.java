/*
 * Mutable holder pairing a question text with a link string.
 */
package com.valbetec.wechat.objects;

public class Question
{
    /**
     * Fields are package-private, so same-package code can bypass the accessors.
     */
    String Question;
    String Link;

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }


}
