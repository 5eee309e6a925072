/*
 * Plain holder pairing a topic's display name with its feed URL. Both fields are package-private,
 * start null and change only through the setters or same-package code.
 */
package com.valbetec.wechat.objects;

public class Topic
{
    /**
     * topicFeedUrl is the link TopicListFragment hands to Parser.
     */
    String topicName;
    String topicFeedUrl;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicFeedUrl() {
        return topicFeedUrl;
    }

    public void setTopicFeedUrl(String topicFeedUrl) {
        this.topicFeedUrl = topicFeedUrl;
    }


}
