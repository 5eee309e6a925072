package com.valbetec.wechat.objects;

public class Topic
{
    /**
     * topicImageUrl holds the topic's feed link, the one TopicListFragment hands to Parser.
     */
    String topicName;
    String topicImageUrl;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicImageUrl() {
        return topicImageUrl;
    }

    public void setTopicImageUrl(String topicImageUrl) {
        this.topicImageUrl = topicImageUrl;
    }


}
